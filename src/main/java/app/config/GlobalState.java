package app.config;

import java.util.ArrayList;

import app.claims.PaymentOrder;
import ph.NamedValue;

/**
 * All state is static and shared. items starts as an empty list, and setItems replaces the
 * reference, null included.
 */
public class GlobalState {
	private static double balance;
	private static String title;
	private static String subtitle;
	private static NamedValue clientInfo;
	private static String message;
	private static int count;
	private static ArrayList<PaymentOrder> items = new ArrayList<>();
	private static String code;
	private static String remarks;
	
	public static double getBalance() {
		return balance;
	}
	public static String getSubtitle() {
		return subtitle;
	}
	public static String getTitle(){ return title; }
	public static NamedValue getClientInfo() {
		return clientInfo;
	}
	public static int getCount(){ return count; }
	/**
	 * Returns the live list, so callers that change it change the shared state.
	 */
	public static ArrayList<PaymentOrder> getItems() {
		return items;
	}
	public static String getCode(){ return code; }
	public static void setBalance(double balance) {
		GlobalState.balance = balance;
	}
	public static void setSubtitle(String subtitle) {
		GlobalState.subtitle = subtitle;
	}
	public static void setTitle(String title){ GlobalState.title = title; }
	public static void setClientInfo(NamedValue clientInfo) {
		GlobalState.clientInfo = clientInfo;
	}
	/**
	 * Stored with no getter in this class.
	 */
	public static void setMessage(String message) {
		GlobalState.message = message;
	}
	public static void setCount(int count) {
		GlobalState.count = count;
	}
	public static void setItems(ArrayList<PaymentOrder> items) {
		GlobalState.items = items;
	}
	public static void setCode(String code) {
		GlobalState.code = code;
	}
	// The claim screens set the same values under these names.
	public static void setReimbursementId(int id) { setCount(id); }
	public static void setProviderName(String name) { setTitle(name); }
	public static void setDateAvailed(String date) { setSubtitle(date); }
	public static void setStatus(String status) { setCode(status); }
	public static void setAmount(double amount) { setBalance(amount); }
	public static void setStatusDetail(String detail) { setMessage(detail); }
	public static void setRemarks(String remarks) { GlobalState.remarks = remarks; }
}
