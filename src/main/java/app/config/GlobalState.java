/*
 * Carries a set of values between screens in static fields, so every caller reads and writes one
 * shared copy. There is no reset, so each value stays until its setter is called again.
 * statusDetail and remarks have setters but no getters, so nothing can read them back through this
 * class.
 */
package app.config;

import java.util.ArrayList;

import app.claims.PaymentOrder;
import ph.NamedValue;

/**
 * All state is static and shared. orders starts as an empty list, and setOrders replaces the
 * reference, null included.
 */
public class GlobalState {
	/**
	 * Reads 0.0 until setAmount is called. reimbursementId reads 0, and the reference fields other
	 * than orders read null, until they are set.
	 */
	private static double amount;
	private static String providerName;
	private static String dateAvailed;
	private static NamedValue imageCategory;
	private static String statusDetail;
	private static int reimbursementId;
	private static ArrayList<PaymentOrder> orders = new ArrayList<>();
	private static String status;
	private static String remarks;
	
	public static double getAmount() {
		return amount;
	}
	public static String getDateAvailed() {
		return dateAvailed;
	}
	public static String getProviderName(){ return providerName; }
	public static NamedValue getImageCategory() {
		return imageCategory;
	}
	public static int getReimbursementId(){ return reimbursementId; }
	/**
	 * Returns the stored list itself, so a caller's changes to it are seen by every later
	 * getOrders call.
	 */
	public static ArrayList<PaymentOrder> getOrders() {
		return orders;
	}
	public static String getStatus(){ return status; }
	public static void setAmount(double amount) {
		GlobalState.amount = amount;
	}
	public static void setDateAvailed(String dateAvailed) {
		GlobalState.dateAvailed = dateAvailed;
	}
	public static void setProviderName(String providerName){ GlobalState.providerName = providerName; }
	public static void setImageCategory(NamedValue imageCategory) {
		GlobalState.imageCategory = imageCategory;
	}
	public static void setStatusDetail(String statusDetail) {
		GlobalState.statusDetail = statusDetail;
	}
	public static void setReimbursementId(int reimbursementId) {
		GlobalState.reimbursementId = reimbursementId;
	}
	public static void setOrders(ArrayList<PaymentOrder> orders) {
		GlobalState.orders = orders;
	}
	public static void setStatus(String status) {
		GlobalState.status = status;
	}
	public static void setRemarks(String remarks) { GlobalState.remarks = remarks; }
}
