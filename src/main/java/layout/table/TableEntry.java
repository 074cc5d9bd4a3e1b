/*
 * Holds a fixed table of 48 entries, each pairing an index with outer and inner width and height
 * and a BlockLayout. The constructor stores these values and derives totalBits from the layout's
 * shared overhead and its runs, so every entry carries that sum from class initialization on.
 * toString prints only the index.
 */
package layout.table;

import blocks.RunSpec;

import layout.BlockLayout;

public final class TableEntry
{
	/**
	 * Entries are listed with index 1 to 48 in order, so entries[i] has index i + 1; entries 1 to
	 * 24 have equal outer width and height, while 25 to 48 are narrower than they are tall. The
	 * array is built during class initialization, so every constructor call and its summing loop
	 * run then. Entry 24 is the only one whose BlockLayout is built from two RunSpecs instead of a
	 * number and one RunSpec.
	 */
	public static final TableEntry[] entries = {
		new TableEntry( 1,  10, 10,  8,  8,     new BlockLayout(  5,    new RunSpec( 1,   3,  3) )),
		new TableEntry( 2,  12, 12, 10, 10,     new BlockLayout(  7,   new RunSpec( 1,    5,  3) )),
		new TableEntry( 3,  14, 14, 12, 12,     new BlockLayout( 10,  new RunSpec( 1,     8,  3) )),
		new TableEntry( 4,  16, 16, 14, 14,     new BlockLayout( 12, new RunSpec( 1,     12,  3) )),
		new TableEntry( 5,  18, 18, 16, 16,     new BlockLayout( 14, new RunSpec( 1,     18,  3) )),
		new TableEntry( 6,  20, 20, 18, 18,     new BlockLayout( 18, new RunSpec( 1,     22,  3) )),
		new TableEntry( 7,  22, 22, 20, 20,     new BlockLayout( 20, new RunSpec( 1,     30,  3) )),
		new TableEntry( 8,  24, 24, 22, 22,     new BlockLayout( 24, new RunSpec( 1,     36,  3) )),
		new TableEntry( 9,  26, 26, 24, 24,     new BlockLayout( 28, new RunSpec( 1,     44,  3) )),
		new TableEntry(10,  32, 32, 14, 14,     new BlockLayout( 36, new RunSpec( 1,     62,  3) )),
		new TableEntry(11,  36, 36, 16, 16,     new BlockLayout( 42, new RunSpec( 1,     86,  3) )),
		new TableEntry(12,  40, 40, 18, 18,     new BlockLayout( 48, new RunSpec( 1,    114,  3) )),
		new TableEntry(13,  44, 44, 20, 20,     new BlockLayout( 56, new RunSpec( 1,    144,  3) )),
		new TableEntry(14,  48, 48, 22, 22,     new BlockLayout( 68, new RunSpec( 1,    174,  3) )),
		new TableEntry(15,  52, 52, 24, 24,     new BlockLayout( 42, new RunSpec( 2,    102,  3) )),
		new TableEntry(16,  64, 64, 14, 14,     new BlockLayout( 56, new RunSpec( 2,    140,  3) )),
		new TableEntry(17,  72, 72, 16, 16,     new BlockLayout( 36, new RunSpec( 4,     92,  3) )),
		new TableEntry(18,  80, 80, 18, 18,     new BlockLayout( 48, new RunSpec( 4,    114,  3) )),
		new TableEntry(19,  88, 88, 20, 20,     new BlockLayout( 56, new RunSpec( 4,    144,  3) )),
		new TableEntry(20,  96, 96, 22, 22,     new BlockLayout( 68, new RunSpec( 4,    174,  3) )),
		new TableEntry(21, 104,104, 24, 24,     new BlockLayout( 56, new RunSpec( 6,    136,  3) )),
		new TableEntry(22, 120,120, 18, 18,     new BlockLayout( 68, new RunSpec( 6,    175,  3) )),
		new TableEntry(23, 132,132, 20, 20,     new BlockLayout( 62, new RunSpec( 8,    163,  3) )),
		new TableEntry(24, 144,144, 22, 22,     new BlockLayout(     new RunSpec( 8,    156, 3), new RunSpec( 2,    155, 3) )),
		new TableEntry(25,   8, 18,  6, 16,     new BlockLayout(  7,    new RunSpec( 1,    5,  3) )),
		new TableEntry(26,   8, 32,  6, 14,     new BlockLayout( 11,    new RunSpec( 1,    10, 3) )),
		new TableEntry(27,  12, 26, 10, 24,     new BlockLayout( 14,    new RunSpec( 1,    16, 3) )),
		new TableEntry(28,  12, 36, 10, 16,     new BlockLayout( 18,    new RunSpec( 1,    22, 3) )),
		new TableEntry(29,  16, 36, 14, 16,     new BlockLayout( 24,    new RunSpec( 1,    32, 3) )),
		new TableEntry(30,  16, 48, 14, 22,     new BlockLayout( 28,    new RunSpec( 1,    49, 3) )),
		new TableEntry(31,   8, 48,  6, 22,     new BlockLayout( 15,    new RunSpec( 1,    18, 3) )),
		new TableEntry(32,   8, 64,  6, 14,     new BlockLayout( 18,    new RunSpec( 1,    24, 3) )),
		new TableEntry(33,   8, 80,  6, 18,     new BlockLayout( 22,    new RunSpec( 1,    32, 3) )),
		new TableEntry(34,   8, 96,  6, 22,     new BlockLayout( 28,    new RunSpec( 1,    38, 3) )),
		new TableEntry(35,   8,120,  6, 18,     new BlockLayout( 32,    new RunSpec( 1,    49, 3) )),
		new TableEntry(36,   8,144,  6, 22,     new BlockLayout( 36,    new RunSpec( 1,    63, 3) )),
		new TableEntry(37,  12, 64, 10, 14,     new BlockLayout( 27,    new RunSpec( 1,    43, 3) )),
		new TableEntry(38,  12, 88, 10, 20,     new BlockLayout( 36,    new RunSpec( 1,    64, 3) )),
		new TableEntry(39,  16, 64, 14, 14,     new BlockLayout( 36,    new RunSpec( 1,    62, 3) )),
		new TableEntry(40,  20, 36, 18, 16,     new BlockLayout( 28,    new RunSpec( 1,    44, 3) )),
		new TableEntry(41,  20, 44, 18, 20,     new BlockLayout( 34,    new RunSpec( 1,    56, 3) )),
		new TableEntry(42,  20, 64, 18, 14,     new BlockLayout( 42,    new RunSpec( 1,    84, 3) )),
		new TableEntry(43,  22, 48, 20, 22,     new BlockLayout( 38,    new RunSpec( 1,    72, 3) )),
		new TableEntry(44,  24, 48, 22, 22,     new BlockLayout( 41,    new RunSpec( 1,    80, 3) )),
		new TableEntry(45,  24, 64, 22, 14,     new BlockLayout( 46,    new RunSpec( 1,    108, 3) )),
		new TableEntry(46,  26, 40, 24, 18,     new BlockLayout( 38,    new RunSpec( 1,    70, 3) ))    ,
		new TableEntry(47,  26, 48, 24, 22,     new BlockLayout( 42,    new RunSpec( 1,    90, 3) )),
		new TableEntry(48,  26, 64, 24, 14,     new BlockLayout( 50,    new RunSpec( 1,    118, 3) )),
	};
	
	/**
	 * Derived in the constructor, not passed in; it depends only on layout, so two entries with
	 * equal layouts get equal sums even if their sizes differ.
	 */
	public final int totalBits;
	/**
	 * Number returned by toString; nothing checks it against the entry's position in entries.
	 */
	public final int index;
	/**
	 * Sizes are stored as given; in entries 1 to 9 each inner size is exactly two less than the
	 * outer one, but most later entries break that pattern.
	 */
	public final int outerWidth;
	public final int outerHeight;
	public final int innerWidth;
	public final int innerHeight;
	public final BlockLayout layout;
	
	/**
	 * The layout must be non-null, since its fields are read here; a null layout throws
	 * NullPointerException during construction.
	 */
	public TableEntry(int index, int outerWidth, int outerHeight, int innerWidth, int innerHeight, BlockLayout layout)
	{
		this.index = index;
		this.outerWidth = outerWidth;
		this.outerHeight = outerHeight;
		this.innerWidth = innerWidth;
		this.innerHeight = innerHeight;
		this.layout = layout;
		// Read once and added to every run's size, so it is counted once per unit of each run's
		// count.
		var overhead = layout.overhead;
		// An empty runs array skips the loop and leaves totalBits at 0.
		var runs = (RunSpec[]) layout.runs;
		var value = 0;
		// sum of count * (size + shared overhead) over all runs
		for (RunSpec run : runs) {
			// Example: overhead 2 with runs of count 2, size 10 and count 1, size 5 gives 2 * 12 +
			// 1 * 7 = 31. The int sum is not checked for overflow.
			value += run.count * (run.size + overhead);
		}
		totalBits = value;
	}
	
	/**
	 * Returns only the index as decimal text, so an entry with index 7 prints as "7".
	 */
	@Override
	public final String toString() {
		return String.valueOf(index);
	}
}
