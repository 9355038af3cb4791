/*
 * Fixed integer ids are grouped into 34 arrays, STYLEABLE_1 through STYLEABLE_34, together with
 * named positions into those arrays. There are no methods or mutable fields of the class's own. A
 * caller reads one id as STYLEABLE_n[STYLEABLE_n_INDEX_i], and every INDEX constant's value equals
 * the i in its name and is below the length of its array. Each array lists its ids in strictly
 * ascending order. Inserting an id in sorted place shifts every later id of that set up by one
 * position, so the INDEX constants that name those later positions have to be raised to match.
 */
package app.ui.attrs;

/**
 * Styleable attribute sets. Each {@code STYLEABLE_n} array holds the attribute ids of one set, and each
 * {@code STYLEABLE_n_INDEX_i} constant is the position of an attribute within that array.
 */
public final class AttrIds {
    /**
     * Each INDEX constant is a static final int with a literal initializer, so Java treats it as a
     * compile-time constant and copies the value into the code that reads it. After a value
     * changes, that code must be recompiled to see it. The declarations interleave sets 4, 7, 14,
     * 25, 31, 33 and others in no order tied to their values, and reordering them changes nothing.
     */
    public static final int STYLEABLE_4_INDEX_0 = 0;
    /**
     * STYLEABLE_14 has 21 entries, so 20 is its last valid position.
     * STYLEABLE_14[STYLEABLE_14_INDEX_19] reads 2130969372.
     */
    public static final int STYLEABLE_14_INDEX_19 = 19;
    public static final int STYLEABLE_25_INDEX_3 = 3;
    public static final int STYLEABLE_31_INDEX_7 = 7;
    /**
     * STYLEABLE_33 has 63 entries, positions 0 to 62. This constant selects 2130969250, the second
     * id of the run 2130969249 to 2130969253 that sits at positions 42 to 46.
     */
    public static final int STYLEABLE_33_INDEX_43 = 43;
    public static final int STYLEABLE_4_INDEX_1 = 1;
    public static final int STYLEABLE_7_INDEX_0 = 0;
    public static final int STYLEABLE_14_INDEX_20 = 20;
    public static final int STYLEABLE_25_INDEX_4 = 4;
    public static final int STYLEABLE_31_INDEX_8 = 8;
    public static final int STYLEABLE_33_INDEX_44 = 44;
    public static final int STYLEABLE_4_INDEX_2 = 2;
    public static final int STYLEABLE_7_INDEX_1 = 1;
    public static final int STYLEABLE_25_INDEX_5 = 5;
    public static final int STYLEABLE_31_INDEX_9 = 9;
    public static final int STYLEABLE_33_INDEX_45 = 45;
    public static final int STYLEABLE_4_INDEX_3 = 3;
    public static final int STYLEABLE_7_INDEX_2 = 2;
    public static final int STYLEABLE_15_INDEX_0 = 0;
    public static final int STYLEABLE_25_INDEX_6 = 6;
    public static final int STYLEABLE_31_INDEX_10 = 10;
    public static final int STYLEABLE_33_INDEX_46 = 46;
    public static final int STYLEABLE_4_INDEX_4 = 4;
    public static final int STYLEABLE_15_INDEX_1 = 1;
    public static final int STYLEABLE_25_INDEX_7 = 7;
    /**
     * In STYLEABLE_31, position 12 holds 2130968970, the first id of that set above the 16844165
     * at position 11.
     */
    public static final int STYLEABLE_31_INDEX_12 = 12;
    public static final int STYLEABLE_33_INDEX_47 = 47;
    public static final int STYLEABLE_4_INDEX_5 = 5;
    public static final int STYLEABLE_8_INDEX_0 = 0;
    public static final int STYLEABLE_15_INDEX_2 = 2;
    public static final int STYLEABLE_25_INDEX_8 = 8;
    public static final int STYLEABLE_31_INDEX_14 = 14;
    public static final int STYLEABLE_33_INDEX_48 = 48;
    public static final int STYLEABLE_4_INDEX_6 = 6;
    public static final int STYLEABLE_8_INDEX_1 = 1;
    public static final int STYLEABLE_25_INDEX_9 = 9;
    public static final int STYLEABLE_33_INDEX_49 = 49;
    public static final int STYLEABLE_4_INDEX_7 = 7;
    public static final int STYLEABLE_16_INDEX_1 = 1;
    public static final int STYLEABLE_25_INDEX_10 = 10;
    /**
     * STYLEABLE_32 holds a single id, so 0 is the only position a lookup into it can use without
     * an ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_50 = 50;
    public static final int STYLEABLE_4_INDEX_8 = 8;
    public static final int STYLEABLE_9_INDEX_0 = 0;
    public static final int STYLEABLE_16_INDEX_2 = 2;
    public static final int STYLEABLE_25_INDEX_11 = 11;
    public static final int STYLEABLE_33_INDEX_51 = 51;
    public static final int STYLEABLE_4_INDEX_9 = 9;
    public static final int STYLEABLE_9_INDEX_1 = 1;
    public static final int STYLEABLE_16_INDEX_3 = 3;
    public static final int STYLEABLE_25_INDEX_12 = 12;
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_52 = 52;
    public static final int STYLEABLE_4_INDEX_10 = 10;
    public static final int STYLEABLE_9_INDEX_2 = 2;
    public static final int STYLEABLE_16_INDEX_4 = 4;
    public static final int STYLEABLE_25_INDEX_13 = 13;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    /**
     * STYLEABLE_33[55] is 2130969358, the start of the run 2130969358 to 2130969362 at positions
     * 55 to 59.
     */
    public static final int STYLEABLE_33_INDEX_55 = 55;
    public static final int STYLEABLE_4_INDEX_11 = 11;
    public static final int STYLEABLE_9_INDEX_3 = 3;
    public static final int STYLEABLE_16_INDEX_6 = 6;
    public static final int STYLEABLE_25_INDEX_14 = 14;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_56 = 56;
    public static final int STYLEABLE_4_INDEX_12 = 12;
    public static final int STYLEABLE_9_INDEX_4 = 4;
    public static final int STYLEABLE_16_INDEX_7 = 7;
    public static final int STYLEABLE_25_INDEX_15 = 15;
    public static final int STYLEABLE_33_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_57 = 57;
    public static final int STYLEABLE_4_INDEX_13 = 13;
    public static final int STYLEABLE_9_INDEX_5 = 5;
    public static final int STYLEABLE_16_INDEX_8 = 8;
    public static final int STYLEABLE_25_INDEX_16 = 16;
    public static final int STYLEABLE_33_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_58 = 58;
    public static final int STYLEABLE_4_INDEX_14 = 14;
    public static final int STYLEABLE_9_INDEX_6 = 6;
    public static final int STYLEABLE_16_INDEX_9 = 9;
    public static final int STYLEABLE_25_INDEX_17 = 17;
    public static final int STYLEABLE_33_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_59 = 59;
    public static final int STYLEABLE_4_INDEX_15 = 15;
    public static final int STYLEABLE_9_INDEX_7 = 7;
    public static final int STYLEABLE_25_INDEX_18 = 18;
    public static final int STYLEABLE_33_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_60 = 60;
    public static final int STYLEABLE_4_INDEX_16 = 16;
    public static final int STYLEABLE_9_INDEX_8 = 8;
    public static final int STYLEABLE_17_INDEX_0 = 0;
    public static final int STYLEABLE_25_INDEX_19 = 19;
    public static final int STYLEABLE_33_INDEX_7 = 7;
    public static final int STYLEABLE_33_INDEX_61 = 61;
    public static final int STYLEABLE_4_INDEX_17 = 17;
    public static final int STYLEABLE_9_INDEX_9 = 9;
    public static final int STYLEABLE_17_INDEX_1 = 1;
    public static final int STYLEABLE_25_INDEX_20 = 20;
    public static final int STYLEABLE_33_INDEX_8 = 8;
    public static final int STYLEABLE_33_INDEX_62 = 62;
    public static final int STYLEABLE_4_INDEX_18 = 18;
    public static final int STYLEABLE_9_INDEX_10 = 10;
    public static final int STYLEABLE_17_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_9 = 9;
    public static final int STYLEABLE_4_INDEX_19 = 19;
    public static final int STYLEABLE_9_INDEX_11 = 11;
    public static final int STYLEABLE_17_INDEX_3 = 3;
    /**
     * STYLEABLE_26 has one entry, 2130969178, which is the same id found at position 1 of
     * STYLEABLE_7.
     */
    public static final int STYLEABLE_26_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_10 = 10;
    public static final int STYLEABLE_34_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_20 = 20;
    public static final int STYLEABLE_9_INDEX_12 = 12;
    public static final int STYLEABLE_17_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_11 = 11;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_21 = 21;
    public static final int STYLEABLE_9_INDEX_15 = 15;
    public static final int STYLEABLE_17_INDEX_5 = 5;
    public static final int STYLEABLE_27_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_12 = 12;
    public static final int STYLEABLE_34_INDEX_2 = 2;
    public static final int STYLEABLE_4_INDEX_22 = 22;
    public static final int STYLEABLE_9_INDEX_16 = 16;
    public static final int STYLEABLE_17_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_13 = 13;
    public static final int STYLEABLE_4_INDEX_23 = 23;
    public static final int STYLEABLE_17_INDEX_7 = 7;
    public static final int STYLEABLE_28_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_14 = 14;
    public static final int STYLEABLE_4_INDEX_24 = 24;
    public static final int STYLEABLE_10_INDEX_0 = 0;
    public static final int STYLEABLE_17_INDEX_8 = 8;
    public static final int STYLEABLE_33_INDEX_15 = 15;
    public static final int STYLEABLE_4_INDEX_25 = 25;
    public static final int STYLEABLE_17_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_16 = 16;
    public static final int STYLEABLE_4_INDEX_26 = 26;
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_17 = 17;
    /**
     * STYLEABLE_1 has eight entries, and its constants INDEX_0 through INDEX_7 name every one of
     * them.
     */
    public static final int STYLEABLE_1_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_27 = 27;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_18_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_18 = 18;
    public static final int STYLEABLE_1_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_28 = 28;
    public static final int STYLEABLE_18_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_19 = 19;
    public static final int STYLEABLE_1_INDEX_2 = 2;
    public static final int STYLEABLE_4_INDEX_29 = 29;
    public static final int STYLEABLE_12_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_20 = 20;
    public static final int STYLEABLE_1_INDEX_3 = 3;
    public static final int STYLEABLE_4_INDEX_30 = 30;
    public static final int STYLEABLE_12_INDEX_1 = 1;
    public static final int STYLEABLE_19_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_21 = 21;
    public static final int STYLEABLE_1_INDEX_4 = 4;
    public static final int STYLEABLE_4_INDEX_31 = 31;
    public static final int STYLEABLE_12_INDEX_2 = 2;
    public static final int STYLEABLE_19_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_22 = 22;
    public static final int STYLEABLE_1_INDEX_5 = 5;
    public static final int STYLEABLE_4_INDEX_32 = 32;
    public static final int STYLEABLE_29_INDEX_7 = 7;
    public static final int STYLEABLE_33_INDEX_23 = 23;
    public static final int STYLEABLE_1_INDEX_6 = 6;
    public static final int STYLEABLE_4_INDEX_33 = 33;
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_8 = 8;
    public static final int STYLEABLE_33_INDEX_24 = 24;
    public static final int STYLEABLE_1_INDEX_7 = 7;
    public static final int STYLEABLE_4_INDEX_34 = 34;
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_9 = 9;
    public static final int STYLEABLE_33_INDEX_25 = 25;
    public static final int STYLEABLE_4_INDEX_35 = 35;
    public static final int STYLEABLE_14_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_26 = 26;
    public static final int STYLEABLE_2_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_36 = 36;
    public static final int STYLEABLE_14_INDEX_1 = 1;
    public static final int STYLEABLE_21_INDEX_0 = 0;
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_27 = 27;
    public static final int STYLEABLE_2_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_37 = 37;
    public static final int STYLEABLE_14_INDEX_2 = 2;
    public static final int STYLEABLE_21_INDEX_1 = 1;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_28 = 28;
    /**
     * STYLEABLE_4[39] is 2130969334, three positions after the 2130969305 at position 36.
     */
    public static final int STYLEABLE_4_INDEX_39 = 39;
    public static final int STYLEABLE_14_INDEX_3 = 3;
    public static final int STYLEABLE_21_INDEX_2 = 2;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_29 = 29;
    public static final int STYLEABLE_3_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_40 = 40;
    public static final int STYLEABLE_14_INDEX_4 = 4;
    public static final int STYLEABLE_30_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_30 = 30;
    public static final int STYLEABLE_3_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_41 = 41;
    public static final int STYLEABLE_14_INDEX_5 = 5;
    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_30_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_31 = 31;
    public static final int STYLEABLE_3_INDEX_2 = 2;
    public static final int STYLEABLE_14_INDEX_6 = 6;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_30_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_32 = 32;
    public static final int STYLEABLE_3_INDEX_3 = 3;
    public static final int STYLEABLE_5_INDEX_0 = 0;
    public static final int STYLEABLE_14_INDEX_7 = 7;
    public static final int STYLEABLE_22_INDEX_2 = 2;
    public static final int STYLEABLE_30_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_33 = 33;
    public static final int STYLEABLE_3_INDEX_4 = 4;
    public static final int STYLEABLE_5_INDEX_1 = 1;
    public static final int STYLEABLE_14_INDEX_8 = 8;
    public static final int STYLEABLE_30_INDEX_7 = 7;
    public static final int STYLEABLE_33_INDEX_34 = 34;
    public static final int STYLEABLE_3_INDEX_5 = 5;
    public static final int STYLEABLE_5_INDEX_2 = 2;
    public static final int STYLEABLE_14_INDEX_9 = 9;
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_35 = 35;
    public static final int STYLEABLE_3_INDEX_6 = 6;
    public static final int STYLEABLE_5_INDEX_3 = 3;
    public static final int STYLEABLE_14_INDEX_10 = 10;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_31_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_36 = 36;
    public static final int STYLEABLE_3_INDEX_7 = 7;
    public static final int STYLEABLE_5_INDEX_4 = 4;
    public static final int STYLEABLE_14_INDEX_11 = 11;
    public static final int STYLEABLE_31_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_37 = 37;
    public static final int STYLEABLE_3_INDEX_8 = 8;
    public static final int STYLEABLE_5_INDEX_5 = 5;
    public static final int STYLEABLE_14_INDEX_12 = 12;
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_31_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_38 = 38;
    public static final int STYLEABLE_3_INDEX_9 = 9;
    public static final int STYLEABLE_5_INDEX_6 = 6;
    public static final int STYLEABLE_14_INDEX_13 = 13;
    public static final int STYLEABLE_31_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_39 = 39;
    public static final int STYLEABLE_3_INDEX_10 = 10;
    public static final int STYLEABLE_14_INDEX_14 = 14;
    public static final int STYLEABLE_25_INDEX_0 = 0;
    public static final int STYLEABLE_31_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_40 = 40;
    public static final int STYLEABLE_3_INDEX_11 = 11;
    public static final int STYLEABLE_6_INDEX_0 = 0;
    public static final int STYLEABLE_14_INDEX_15 = 15;
    public static final int STYLEABLE_25_INDEX_1 = 1;
    public static final int STYLEABLE_31_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_41 = 41;
    public static final int STYLEABLE_6_INDEX_1 = 1;
    public static final int STYLEABLE_14_INDEX_16 = 16;
    public static final int STYLEABLE_25_INDEX_2 = 2;
    public static final int STYLEABLE_31_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_42 = 42;

    /**
     * This set has eight entries: three smaller ids followed by five larger ones. For example,
     * STYLEABLE_1[STYLEABLE_1_INDEX_3] gives 2130968899, the first of the larger group.
     */
    public static final int[] STYLEABLE_1 = {16842964, 16843919, 16844096, 2130968899, 2130968925, 2130969132, 2130969133, 2130969370};

    /**
     * The two ids are consecutive values, and STYLEABLE_2_INDEX_1 selects 2130969131.
     */
    public static final int[] STYLEABLE_2 = {2130969130, 2130969131};

    /**
     * This set has 13 entries. STYLEABLE_3[STYLEABLE_3_INDEX_11] gives 2130969324, and position 12
     * holds 2130969327.
     */
    public static final int[] STYLEABLE_3 = {16843840, 2130968654, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968671, 2130968672, 2130968673, 2130968985, 2130969324, 2130969327};

    /**
     * With 42 entries, positions 0 to 41, this is the largest set but one. INDEX_0 to INDEX_6 pick
     * the seven smaller ids, and INDEX_7 picks 2130968719, the first of the larger ones.
     */
    public static final int[] STYLEABLE_4 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968719, 2130968720, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968741, 2130968742, 2130968743, 2130968745, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968912, 2130968997, 2130969009, 2130969014, 2130969305, 2130969324, 2130969327, 2130969334, 2130969452, 2130969456};

    /**
     * This set has seven entries. STYLEABLE_5_INDEX_4 selects 2130969322, an id that also appears
     * at position 1 of STYLEABLE_15.
     */
    public static final int[] STYLEABLE_5 = {2130968718, 2130968737, 2130968738, 2130968739, 2130969322, 2130969341, 2130969343};

    /**
     * This set has two entries, and STYLEABLE_6_INDEX_1 selects 2130968753.
     */
    public static final int[] STYLEABLE_6 = {2130968750, 2130968753};

    /**
     * This set has three entries. Position 1 holds 2130969178, which is also the only id of
     * STYLEABLE_26.
     */
    public static final int[] STYLEABLE_7 = {2130968751, 2130969178, 2130969323};

    /**
     * This set has two entries. Its first id, 2130968663, is also the single entry of
     * STYLEABLE_10, so the same id sits at position 0 in both sets.
     */
    public static final int[] STYLEABLE_8 = {2130968663, 2130968664};

    /**
     * This set has 17 entries. STYLEABLE_9[STYLEABLE_9_INDEX_15] gives 2130969334, and INDEX_16
     * reaches the last id, 2130969518.
     */
    public static final int[] STYLEABLE_9 = {16842766, 2130968654, 2130968655, 2130968674, 2130968899, 2130968912, 2130968941, 2130968942, 2130968997, 2130969007, 2130969188, 2130969289, 2130969305, 2130969324, 2130969327, 2130969334, 2130969518};

    /**
     * This set has a single entry, so STYLEABLE_10_INDEX_0 is its only usable position.
     */
    public static final int[] STYLEABLE_10 = {2130968663};

    /**
     * This set has two entries, and STYLEABLE_11_INDEX_1 selects 2130969136.
     */
    public static final int[] STYLEABLE_11 = {2130969051, 2130969136};

    /**
     * This set has three entries. Index 2 selects 2130968981, the only id here above the two
     * smaller ones.
     */
    public static final int[] STYLEABLE_12 = {16843017, 16843264, 2130968981};

    /**
     * This set has a single entry; STYLEABLE_13_INDEX_0 reads 16843296.
     */
    public static final int[] STYLEABLE_13 = {16843296};

    /**
     * This set has 21 entries. Positions 1 to 4 hold 16843191 to 16843194, the same four ids that
     * STYLEABLE_17 keeps at positions 0 to 3. A constant of one set therefore does not select the
     * same id in the other.
     */
    public static final int[] STYLEABLE_14 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968654, 2130968655, 2130968822, 2130968899, 2130969008, 2130969010, 2130969011, 2130969012, 2130969015, 2130969016, 2130969305, 2130969324, 2130969327, 2130969372, 2130969373};

    /**
     * This set has three entries. Positions 1 and 2 hold 2130969322 and 2130969343, which also sit
     * at positions 4 and 6 of STYLEABLE_5.
     */
    public static final int[] STYLEABLE_15 = {2130968717, 2130969322, 2130969343};

    /**
     * This set has ten entries. STYLEABLE_16[STYLEABLE_16_INDEX_4] gives 2130968851, the last of
     * the run that starts at position 1.
     */
    public static final int[] STYLEABLE_16 = {16843277, 2130968848, 2130968849, 2130968850, 2130968851, 2130969225, 2130969295, 2130969543, 2130969544, 2130969545};

    /**
     * This set has ten entries. STYLEABLE_17_INDEX_4 selects 2130969035, the first id after the
     * four shared with STYLEABLE_14.
     */
    public static final int[] STYLEABLE_17 = {16843191, 16843192, 16843193, 16843194, 2130969035, 2130969044, 2130969045, 2130969052, 2130969053, 2130969057};

    /**
     * This set has two entries, and INDEX_1 selects 2130969519.
     */
    public static final int[] STYLEABLE_18 = {2130968704, 2130969519};

    /**
     * This array holds the same two ids as STYLEABLE_18 but is a separate array object.
     * STYLEABLE_18 == STYLEABLE_19 is false, while java.util.Arrays.equals on them returns true.
     */
    public static final int[] STYLEABLE_19 = {2130968704, 2130969519};

    /**
     * This pair, 2130969324 then 2130969327, also appears as two neighbouring entries in sets 3,
     * 4, 9, 14, 25 and 33. Each of those sets has it at its own positions, for example 11 and 12
     * in set 3 and 53 and 54 in set 33.
     */
    public static final int[] STYLEABLE_20 = {2130969324, 2130969327};

    /**
     * This set has three entries, and STYLEABLE_21_INDEX_2 selects 2130969135.
     */
    public static final int[] STYLEABLE_21 = {16843958, 16844159, 2130969135};

    /**
     * The last two ids match those of STYLEABLE_21, so positions 1 and 2 select the same ids in
     * both sets. Position 0 differs: it is 16842804 here and 16843958 there.
     */
    public static final int[] STYLEABLE_22 = {16842804, 16844159, 2130969135};

    /**
     * This set has two entries, and STYLEABLE_23_INDEX_1 selects 2130969060.
     */
    public static final int[] STYLEABLE_23 = {2130968752, 2130969060};

    /**
     * This set has a single entry, read through STYLEABLE_24_INDEX_0.
     */
    public static final int[] STYLEABLE_24 = {2130969220};

    /**
     * This set has 23 entries. STYLEABLE_25[STYLEABLE_25_INDEX_19] gives 2130969057, and INDEX_20
     * gives 2130969193, the last id before the shared pair at positions 21 and 22.
     */
    public static final int[] STYLEABLE_25 = {16842964, 16842973, 16843039, 2130968899, 2130968990, 2130969034, 2130969036, 2130969038, 2130969039, 2130969040, 2130969041, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969054, 2130969057, 2130969193, 2130969324, 2130969327};

    /**
     * This set has a single entry, 2130969178.
     */
    public static final int[] STYLEABLE_26 = {2130969178};

    /**
     * This set has a single entry, read through STYLEABLE_27_INDEX_0.
     */
    public static final int[] STYLEABLE_27 = {2130969030};

    /**
     * This set has a single entry, read through STYLEABLE_28_INDEX_0.
     */
    public static final int[] STYLEABLE_28 = {2130968670};

    /**
     * This set has ten entries in two runs, 2130968817 to 2130968821 and 2130968823 to 2130968827.
     * STYLEABLE_29_INDEX_5 therefore selects 2130968823, not 2130968822.
     */
    public static final int[] STYLEABLE_29 = {2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827};

    /**
     * This set has eight entries, and STYLEABLE_30_INDEX_7 selects 2130969184, the largest of
     * them.
     */
    public static final int[] STYLEABLE_30 = {16843039, 2130968611, 2130968630, 2130968651, 2130968654, 2130968655, 2130968899, 2130969184};

    /**
     * This set has 16 entries. INDEX_10 selects 16843692, INDEX_12 selects 2130968970, and
     * INDEX_14 selects 2130969427.
     */
    public static final int[] STYLEABLE_31 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968970, 2130968979, 2130969427, 2130969455};

    /**
     * This set has a single entry, 2130969453.
     */
    public static final int[] STYLEABLE_32 = {2130969453};

    /**
     * This is the largest set, with 63 entries. Most of it is made of short runs of consecutive
     * ids. For example, INDEX_3 to INDEX_13 cover 2130968680 to 2130968690, and INDEX_62 reaches
     * the final 2130969382.
     */
    public static final int[] STYLEABLE_33 = {16842766, 16842906, 16843088, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968926, 2130968992, 2130968993, 2130968994, 2130968995, 2130969000, 2130969001, 2130969002, 2130969003, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969263, 2130969264, 2130969265, 2130969285, 2130969286, 2130969287, 2130969324, 2130969327, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969380, 2130969381, 2130969382};

    /**
     * This set has three entries. Position 0 is 16842804, the same id that opens STYLEABLE_4 and
     * STYLEABLE_22.
     */
    public static final int[] STYLEABLE_34 = {16842804, 2130968910, 2130968911};
}
