package app.config;

/**
 * Static page state shared by all callers. The setters accept any int without checks.
 */
public class Paging {
	private static int currentPage;
	private static int pageCount;
	
	public static void reset() {
		currentPage = 0;
		pageCount = 0;
	}

	public static int getPageCount() {
		return pageCount;
	}

	public static int getCurrentPage() {
		return currentPage;
	}

	public static void setPageCount(int pageCount) {
		Paging.pageCount = pageCount;
	}

	public static void setCurrentPage(int currentPage) {
		Paging.currentPage = currentPage;
	}
}
