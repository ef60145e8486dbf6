package resources;

/** Holds a resource id.*/
public final class ResourceIds1{ public static final int id = 2131165266;}
