/*
 * Holds constant attribute id arrays together with named positions into three of them, so callers
 * can index an array by a constant instead of a bare number.
 */
package app.resources.ids;

/**
 * Attribute id arrays, with the positions of entries inside some of them.
 */
public final class StyleableIds {

    // Positions inside sixAttrs
    public static final int sixAttrsFirstIndex = 0;
    public static final int sixAttrsSecondIndex = 1;
    public static final int sixAttrsThirdIndex = 2;
    public static final int sixAttrsFourthIndex = 3;
    public static final int sixAttrsFifthIndex = 4;
    public static final int sixAttrsSixthIndex = 5;

    // Positions inside attrPair
    public static final int attrPairFirstIndex = 0;
    public static final int attrPairSecondIndex = 1;

    // Positions inside fourAttrs
    public static final int fourAttrsFirstIndex = 0;
    public static final int fourAttrsSecondIndex = 1;
    public static final int fourAttrsThirdIndex = 2;
    public static final int fourAttrsFourthIndex = 3;

    /**
     * The sixAttrs, attrPair and fourAttrs index constants above point into these arrays, so the
     * order of entries must not change without updating them.
     */
    public static final int[] sixAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrPair = {16842960, 16843161};
    public static final int[] fourAttrs = {16843161, 16843849, 16843850, 16843851};
    /**
     * threeAttrs, sevenAppAttrs, tenAttrs, twelveAttrs and otherAttrPair have no index constants
     * here.
     */
    public static final int[] threeAttrs = {16843173, 16843551, 2130968620};
    public static final int[] sevenAppAttrs = {2130969011, 2130969012, 2130969013, 2130969014, 2130969015,
            2130969016, 2130969017};
    public static final int[] tenAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969009,
            2130969018, 2130969019, 2130969020, 2130969718};
    public static final int[] twelveAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] otherAttrPair = {16843173, 16844052};
    /**
     * Same values as sixAttrs in a separate array object, so the sixAttrs index constants address
     * it too.
     */
    public static final int[] sixAttrsCopy = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its one id is also the second entry of attrPair and the first of fourAttrs.
     */
    public static final int[] singleAttr = {16843161};
}
