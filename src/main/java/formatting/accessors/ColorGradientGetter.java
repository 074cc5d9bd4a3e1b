/*
 * Exposes one field of a color-gradient conditional format as a Supplier, chosen by the kind fixed
 * at construction; boolean flags come back boxed.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.ColorGradientFormatting;

public final class ColorGradientGetter implements Supplier {
	public final int kind;
	public final ColorGradientFormatting formatting;

	public ColorGradientGetter(ColorGradientFormatting formatting, int kind) {
		this.kind = kind;
		this.formatting = formatting;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
		case 0:
			value = formatting.isClampToCurve();
			break;
		case 1:
			value = formatting.isAppliesToBackground();
			break;
		case 2:
			value = formatting.getThresholds();
			break;
		// Kinds other than 0 to 2 return the colors.
		default:
			value = formatting.getColors();
		}

		return value;
	}
}
