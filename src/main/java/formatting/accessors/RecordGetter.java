/*
 * Reads one value from an object whose type is set by kind, covering POI slideshow, spreadsheet,
 * metafile and formula records plus a few other types, so one class can back many suppliers. get()
 * casts source to the type that kind expects and calls one accessor on it; kind 1 instead builds
 * an error value from a tag descriptor.
 */
package formatting.accessors;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.crypto.SecretKey;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.hslf.record.CString;
import org.apache.poi.hslf.record.DocumentEncryptionAtom;
import org.apache.poi.hslf.record.ExControlAtom;
import org.apache.poi.hslf.record.ExHyperlinkAtom;
import org.apache.poi.hslf.record.ExObjListAtom;
import org.apache.poi.hslf.record.ExObjRefAtom;
import org.apache.poi.hslf.record.FontEmbeddedData;
import org.apache.poi.hslf.record.MasterTextPropAtom;
import org.apache.poi.hslf.record.OutlineTextRefAtom;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.PPDrawingGroup;
import org.apache.poi.hslf.record.PersistPtrHolder;
import org.apache.poi.hslf.record.RoundTripHFPlaceholder12;
import org.apache.poi.hslf.record.SoundData;
import org.apache.poi.hslf.record.StyleTextProp9Atom;
import org.apache.poi.hslf.record.TextBytesAtom;
import org.apache.poi.hslf.record.TextCharsAtom;
import org.apache.poi.hslf.record.UnknownRecordPlaceholder;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingRowDummyRecord;
import org.apache.poi.hssf.record.cf.ColorGradientThreshold;
import org.apache.poi.hssf.record.common.FeatFormulaErr2;
import org.apache.poi.hssf.record.common.FeatSmartTag;
import org.apache.poi.hwmf.usermodel.HwmfEmbedded;
import org.apache.poi.hwmf.usermodel.HwmfPicture;
import org.apache.poi.ss.formula.Formula;
import org.eclipse.tm4e.core.internal.utils.ObjectCloner;

import errors.ConstructorError;
import tags.TagDescriptor;

public final class RecordGetter implements Supplier {
	public final int kind;
	/**
	 * Declared as Object because its type depends on kind; nothing checks that pairing until get()
	 * runs.
	 */
	public final Object source;

	/**
	 * Unlike the other getters here, kind comes first and the source second; the source's runtime
	 * type must match the kind, or get() throws ClassCastException.
	 */
	public RecordGetter(int kind, Object source) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
			case 0:
				value = ((ColorGradientThreshold)source).getPosition();
				break;
			// The ConstructorError is returned, not thrown, so the caller receives it as an
			// ordinary value; its message names the descriptor's tag and it carries the
			// descriptor's location.
			case 1: {
				TagDescriptor descriptor = (TagDescriptor)source;
				value = new ConstructorError(null, Optional.empty(), "could not determine a constructor for the tag " + descriptor.tag, descriptor.location, null);
				break;
			}
			case 2:
				value = ((ClassID)source).toString();
				break;
			case 3:
				value = ((CString)source).getText();
				break;
			case 4:
				value = ((DocumentEncryptionAtom)source).getEncryptionInfo();
				break;
			case 5:
				// Numeric results such as this one are autoboxed into the returned Object.
				value = ((ExControlAtom)source).getSlideId();
				break;
			case 6:
				value = ((ExHyperlinkAtom)source).getNumber();
				break;
			case 7:
				value = ((ExObjListAtom)source).getObjectIDSeed();
				break;
			case 8:
				value = ((ExObjRefAtom)source).getExObjIdRef();
				break;
			case 9:
				value = ((FontEmbeddedData)source).getFontHeader();
				break;
			case 10:
				value = ((MasterTextPropAtom)source).getIndents();
				break;
			case 11:
				value = ((OutlineTextRefAtom)source).getTextIndex();
				break;
			case 12:
				value = ((PPDrawing)source).getEscherRecords();
				break;
			case 13:
				value = ((PPDrawingGroup)source).getDggContainer();
				break;
			case 14:
				value = ((PersistPtrHolder)source).getSlideLocationsLookup();
				break;
			case 15:
				value = ((RoundTripHFPlaceholder12)source).getPlaceholderId();
				break;
			case 16:
				value = ((SoundData)source).getData();
				break;
			case 17:
				value = ((StyleTextProp9Atom)source).getAutoNumberTypes();
				break;
			case 18:
				value = ((TextBytesAtom)source).getText();
				break;
			case 19:
				value = ((TextCharsAtom)source).getText();
				break;
			case 20:
				// Kinds 20 and 23 pass the source to static helpers of its own class instead of
				// calling an instance getter.
				value = UnknownRecordPlaceholder.e((UnknownRecordPlaceholder) source);
				break;
			case 21:
				value = ((MissingRowDummyRecord)source).getRowNumber();
				break;
			case 22:
				value = ((FeatFormulaErr2)source)._getRawErrorCheckValue();
				break;
			case 23:
				value = FeatSmartTag.a((FeatSmartTag)source);
				break;
			case 24:
				value = ((HwmfEmbedded)source).getRawData();
				break;
			case 25:
				value = ((HwmfPicture)source).getDefaultCharset();
				break;
			// getEncoded may return null for a key with no encoded form, and that null is returned
			// as is.
			case 26:
				value = ((SecretKey)source).getEncoded();
				break;
			case 27:
				value = ((Formula)source).getExpReference();
				break;
			// Every kind outside 0 to 27 treats the source as a List and passes it to
			// ObjectCloner.b.
			default:
				value = ObjectCloner.b((List<?>) source);
		}

		return value;
	}
}
