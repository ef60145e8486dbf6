package resources;

/** Holds a resource id.*/
public final class ResourceIds3{ public static final int id = 2131623937;}
