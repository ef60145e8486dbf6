package resources;

/** Holds a resource id.*/
public final class ResourceIds2{ public static final int id = 2131231151;}
