/*
 * Holds app-wide settings as public static fields: onboarding and notice flags that start false,
 * counters and a retry delay that start at 0, a cache directory path, a maps API key, and a series
 * of key and IV strings. Every field except cacheDirectory is non-final, so any class can reassign
 * it at run time, and every later reader sees the new value.
 */
package app.config;

import java.io.File;

public class AppConstants {
	public static boolean showTrackerSyncNotice = false;

	public static int healthRecordType = 0;
	/**
	 * Final and computed once at class load; File.separator is "/" on Android, so the value is
	 * "/cache".
	 */
	public static final String cacheDirectory = File.separator+"cache";
	public static int challengeTracker = 0;
	public static int wellnessGoal = 0;
	public static int connectedTracker = 0;
	public static String mapsApiKey = "YOUR_GOOGLE_API_KEY";
	/**
	 * These flags start false and, being static, keep whatever value a caller last set until the
	 * process ends.
	 */
	public static boolean recountBadgeOnResume = false;
	public static boolean showLibraryOnboarding = false;
	public static boolean showChallengeOnboarding = false;
	public static boolean showHowToEarn = false;
	public static boolean showProgressOnboarding = false;
	public static boolean showHabitsOnboarding = false;
	
	public static int retryDelay = 0;
    /**
     * The key and IV strings are stored exactly as written; nothing in this class decodes, checks
     * or pairs them.
     */
    public static String encryptedKeyA = "pnIivYfFbbb5gLSB3MOHSTPaWhY0DGp/JvF50z2cbqI=";
    public static String ivA = "odwUMyGyWWrGWmAo";
    public static String encryptedKeyB = "Wz/6Ly0zezES1EtO6F7ekZuw2NNuKnb8CRufj6zJOiU=";
    public static String ivB = "pxXpnqjhGFgoDePH";
    public static String encryptedKeyC = "4FFaFxPIWmj6N79pmQBX7k1HNCGXOzfodx5EQWOjkog=";
    public static String ivC = "YnSWainAYwKggXwV";
    public static String encryptedKeyD = "flHupDDxZ+MbM0xAqi6BLhwBU7ehfCzJuNy1RH342aM=";
    public static String ivD = "GZTXGNCvGHQXpeRp";
    public static String encryptedKeyE = "ag4zdtHjkuv3hdgwYsSNxZ5DGAysYZInGmc+dQyBjII=";
    public static String ivE = "tkuCkeGkQWPRaWoC";
    public static String encryptedKeyF = "iUqZh03ZIttW0ZjS6Ww1/1DoWCAECmS87jhVYyx2bHo=";
    public static String ivF = "xKHRcyxIphqZzFxe";
    public static String encryptedKeyG = "fwVGTyzNvmwuNzStUreXgHqzqhwPPznIlYKEmMpBsgw=";
    public static String ivG = "ptorKtpbchadyYdS";
    public static String encryptedKeyH = "kFjjuuTAiWElQUbL";
    public static String hexKeyR = "1466a31d921e7fb5";
    public static String ivH = "hPRATtvuWoApaALz";
    public static String encryptedKeyI = "f9S/kRJcVP+PmNMgQhQ5sF6talKiy8butcKaRWtogA0=";
    public static String ivI = "nOIgbjNVtPspozuf";
    public static String encryptedKeyJ = "DEZXEGMHQfJXlkwwbbPOnvYpokocLaFpTzDprylgswe=";
    public static String ivJ = "pxXpnqjhGFgoDePH";
    public static String encryptedKeyK = "8wyJX7YFyrZhRt3ShvcbLfkCta7N3CWMsCe9oZQSluI=";
    public static String encryptedKeyL = "U6Jql2M2KP1tmE5yEs0smQlKsdre9Kmej9iziYzY15s=";
    public static String encryptedKeyM = "KiaOtsE1ulgZbDl6hffWTwXziKQvNn/D4ZQkby0XkOg=";
    public static String ivK = "vfwaiWlrmIhcSveA";
    public static String encryptedKeyN = "KiaOtsE1ulgZbDl6hffWTwXziKQvNn/D4ZQkby0XkOg=";
    public static String encryptedKeyO = "yYzHOIwZ+P0TikCauPX/uz6lYrRxwKVDM4O37W49jTs=";
    public static String ivL = "noCVSUByKoSuNCas";
    public static String encryptedKeyP = "qMaLmBcLqllqUAFseNGIvaqJwTdHPfVqGjPVHwqWWGs=";
    public static String ivM = "IsDLRxywjrIyrsEV";
    public static String ivN = "eFuOSWHhsAwYarBj";
    public static String encryptedKeyQ = "EquEeWhIixmBiyHKysBnvDzkOEMarqPWaRFBBirnJrS=";


}
