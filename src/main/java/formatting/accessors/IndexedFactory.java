/*
 * Turns an int into an object through a branch picked by the kind fixed at construction, letting
 * one class serve as many IntFunction instances. The collection branches treat the int as a
 * capacity, one branch treats it as a code point, and the rest pass it to static helpers.
 */
package formatting.accessors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.IntFunction;

import codepoints.CodepointMapper;

import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hssf.record.cf.ColorGradientFormatting;
import org.apache.poi.hssf.record.cf.IconMultiStateFormatting;
import org.apache.poi.hssf.record.common.ExtRst;
import org.apache.poi.hwpf.model.types.PAPAbstractType;
import org.apache.poi.hwpf.model.types.TAPAbstractType;
import org.apache.poi.ss.formula.eval.forked.ForkedEvaluator;
import org.apache.poi.util.CodepointsUtil;

public final class IndexedFactory implements IntFunction {
	public final int kind;

	public IndexedFactory(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object apply(int value) {
		Object result;

		switch (this.kind) {
			// Any kind outside 0 to 13 builds a HashSet; here and in kinds 12 and 13 the int is an
			// initial capacity, so a negative value throws IllegalArgumentException.
			default:
				result = new HashSet(value);
				break;
			case 1:
				result = ColorGradientFormatting.b(value);
				break;
			case 2:
				result = IconMultiStateFormatting.a(value);
				break;
			case 3:
				// Character.toChars yields one char or a surrogate pair, and throws
				// IllegalArgumentException for an invalid code point.
				result = CodepointMapper.fromString(String.valueOf(Character.toChars(value)));
				break;
			case 4:
				result = PPDrawing.l(value);
				break;
			case 5:
				result = PPDrawing.m(value);
				break;
			case 6:
				result = ExtRst.b(value);
				break;
			case 7:
				result = PAPAbstractType.a(value);
				break;
			case 8:
				result = TAPAbstractType.a(value);
				break;
			case 9:
				result = TAPAbstractType.b(value);
				break;
			case 10:
				result = ForkedEvaluator.b(value);
				break;
			case 11:
				result = CodepointsUtil.a(value);
				break;
			case 12:
				result = new ArrayList(value);
				break;
			case 13:
				result = new HashMap(value);
				break;
			case 0:
				result = ColorGradientFormatting.a(value);
		}

		return result;
	}
}
