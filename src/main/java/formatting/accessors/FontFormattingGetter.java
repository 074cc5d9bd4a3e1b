/*
 * Exposes one font setting of a conditional format as a Supplier, the setting chosen by the kind
 * fixed at construction.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.FontFormatting;

public final class FontFormattingGetter implements Supplier {
	/**
	 * Kinds 3, 5 and 7 return the modified flags for weight, escapement and underline, and kinds
	 * 4, 6 and 8 return the values themselves.
	 */
	public final int kind;
	public final FontFormatting formatting;

	public FontFormattingGetter(FontFormatting formatting, int kind) {
		this.kind = kind;
		this.formatting = formatting;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
		case 0:
			value = formatting.getFontHeight();
			break;
		case 1:
			value = FontFormatting.a(formatting);
			break;
		case 2:
			value = FontFormatting.b(formatting);
			break;
		case 3:
			value = formatting.isFontWeightModified();
			break;
		case 4:
			value = formatting.getFontWeight();
			break;
		case 5:
			value = formatting.isEscapementTypeModified();
			break;
		case 6:
			value = formatting.getEscapementType();
			break;
		case 7:
			value = formatting.isUnderlineTypeModified();
			break;
		case 8:
			value = formatting.getUnderlineType();
			break;
		// Any kind other than 0 to 8 reads the font color index.
		default:
			value = formatting.getFontColorIndex();
		}

		return value;
	}
}
