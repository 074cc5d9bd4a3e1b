/*
 * Exposes one icon-set conditional format field as a Supplier, chosen by the kind fixed at
 * construction; the two flags are returned boxed.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.IconMultiStateFormatting;

public final class IconSetGetter implements Supplier {
	public final int kind;
	public final IconMultiStateFormatting formatting;

	public IconSetGetter(IconMultiStateFormatting formatting, int kind) {
		this.kind = kind;
		this.formatting = formatting;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
		case 0:
			value = formatting.getIconSet();
			break;
		case 1:
			value = formatting.isIconOnly();
			break;
		case 2:
			value = formatting.isReversed();
			break;
		// Kinds other than 0 to 2 return the thresholds.
		default:
			value = formatting.getThresholds();
		}

		return value;
	}
}
