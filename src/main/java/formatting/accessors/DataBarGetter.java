/*
 * Exposes one field of a data-bar conditional format as a Supplier, selected by the kind given at
 * construction; numeric results are boxed into the returned Object.
 */
package formatting.accessors;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.DataBarFormatting;

public final class DataBarGetter implements Supplier {
	public final int kind;
	public final DataBarFormatting formatting;

	public DataBarGetter(DataBarFormatting formatting, int kind) {
		this.kind = kind;
		this.formatting = formatting;
	}

	@Override
	public final Object get() {
		Object value;
		switch (this.kind) {
		case 0:
			value = DataBarFormatting.a(formatting);
			break;
		case 1:
			value = formatting.getColor();
			break;
		case 2:
			value = formatting.getPercentMin();
			break;
		case 3:
			value = formatting.getPercentMax();
			break;
		case 4:
			value = formatting.getThresholdMin();
			break;
		// Any kind outside 0 to 4 lands here, so no kind is rejected.
		default:
			value = formatting.getThresholdMax();
		}

		return value;
	}
}
