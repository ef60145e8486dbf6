/*
 * Holds the last networks JSON, city name, city code and search key in static fields; reset sets
 * them to "" and 0.
 */
package app.config;

public class LastResponse {
	public static String networksJson;
	public static String cityName;
	public static String searchKey;
	public static int cityCode;
	
	public static void reset() {
		cityName = "";
		networksJson = "";
		searchKey = "";
		cityCode = 0;
	}
}
