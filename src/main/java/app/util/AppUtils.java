package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the screens: alert dialogs, the protocol's field encoding, bitmaps as
 * Base64, and number and date formats.
 */
public class AppUtils {

    /** The brand colour of dialog buttons and the status bar. */
    static final int BRAND_COLOR = Color.parseColor("#c12422");

    /** The IV of the field encoding; the key is derived from the field name. */
    static final String FIELD_IV = "1a9b6e296f91d742";

    /** Server dates: yyyy-MM-dd'T'HH:mm:ss, any fraction or zone after the seconds is ignored. */
    static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    // ---- alerts ---------------------------------------------------------------------------

    /** A message with an OK button that closes it. */
    public static void showAlert(String message, Context context) {
        showAlert(message, context, false);
    }

    public static void showAlert(String message, Context context, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        styleAlertButtons(builder, context);
    }

    public static void showAlertRes(int messageRes, Context context) {
        showAlert(context.getString(messageRes), context);
    }

    public static void showAlertIf(String message, Context context, boolean cancelable) {
        showAlert(message, context, cancelable);
    }

    public static void showAlertResIf(int messageRes, Context context, boolean cancelable) {
        showAlert(context.getString(messageRes), context, cancelable);
    }

    public static void showMessage(String message, Context context) {
        showAlert(message, context);
    }

    public static void showMessage(String message, Context context, boolean cancelable) {
        showAlert(message, context, cancelable);
    }

    public static void showMessage(int messageRes, Context context) {
        showAlertRes(messageRes, context);
    }

    public static void showMessageRes(int messageRes, Context context) {
        showAlertRes(messageRes, context);
    }

    public static void showDashboardAlert(String message, Context context) {
        showAlert(message, context);
    }

    public static void showDashboardAlertRes(int messageRes, Context context) {
        showAlertRes(messageRes, context);
    }

    public static void showErrorMessage(int messageRes, Context context) {
        showAlertRes(messageRes, context);
    }

    public static void showAlertAndNavigate(int messageRes, Context context) {
        showAlertRes(messageRes, context);
    }

    /**
     * The message, then on OK the target activity on a cleared task (the sign-in screen after a
     * refused token), and this activity closes.
     */
    public static void showAlertAndNavigate(String message, final Activity activity, final Class<?> target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, target);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        styleAlertButtons(builder, activity);
    }

    public static void showMessageAndRedirect(String message, Activity activity, Class<?> target) {
        showAlertAndNavigate(message, activity, target);
    }

    public static void showAlertWithRedirect(String message, Activity activity, Class<?> target) {
        showAlertAndNavigate(message, activity, target);
    }

    public static void showAlertAndOpen(String message, Activity activity, Class<?> target) {
        showAlertAndNavigate(message, activity, target);
    }

    /** The message, then on OK the screen is left as with the back key. */
    public static void showAlertAndExit(String message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });
        styleAlertButtons(builder, activity);
    }

    public static void showAlertAndNavigateError(String message, Activity activity) {
        showAlertAndExit(message, activity);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Creates and shows the dialog of the builder, with the buttons in the brand colour. */
    public static void styleAlertButtons(AlertDialog.Builder builder, Context context) {
        AlertDialog dialog = builder.create();
        dialog.show();
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int w : which) {
            Button button = dialog.getButton(w);
            if (button != null) button.setTextColor(BRAND_COLOR);
        }
    }

    public static void styleAppCompatButtons(androidx.appcompat.app.AlertDialog.Builder builder, Context context) {
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int w : which) {
            Button button = dialog.getButton(w);
            if (button != null) button.setTextColor(BRAND_COLOR);
        }
    }

    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    // ---- window -----------------------------------------------------------------------------

    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(BRAND_COLOR);
    }

    /** Leaves full screen: the status bar is drawn again, in the brand colour. */
    public static void resetWindowFlags(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setStatusBarColor(activity);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // ---- field encoding ---------------------------------------------------------------------

    /**
     * The protocol's field encoding: AES/CBC/PKCS5 through AesCipher, with the key
     * AesCipher.sha256Hex(field, 32) (the field name, e.g. "firstname") and the IV FIELD_IV, the
     * output in Base64. The same text and field always give the same output.
     */
    public static String encryptWithKey(String field, String value) {
        if (value == null) return "";
        try {
            return new AesCipher().encrypt(value, AesCipher.sha256Hex(field, 32), FIELD_IV);
        } catch (Exception e) {
            return "";
        }
    }

    /** The reverse of encryptWithKey; "" when the value is not an encoded field. */
    public static String decryptWithKey(String field, String value) {
        if (value == null || value.trim().isEmpty()) return "";
        try {
            return new AesCipher().decrypt(value, AesCipher.sha256Hex(field, 32), FIELD_IV);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptWithKey(String field, int value) {
        return decryptWithKey(field, String.valueOf(value));
    }

    public static String encodeValue(String field, String value) {
        return encryptWithKey(field, value);
    }

    public static String decodeValue(String field, String value) {
        return decryptWithKey(field, value);
    }

    /** The decoded field, or the value as received when it is not encoded. */
    public static String formatValue(String field, String value) {
        String decoded = decryptWithKey(field, value);
        return decoded.isEmpty() ? (value == null ? "" : value) : decoded;
    }

    // ---- bitmaps ----------------------------------------------------------------------------

    /** JPEG at full quality, Base64 without line breaks. */
    public static String encodeBitmapBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return encodeBitmapBase64(bitmap);
    }

    public static String encodeImage(Bitmap bitmap) {
        return encodeBitmapBase64(bitmap);
    }

    /** The bitmap of a Base64 image; null when the text holds none. */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap decodeImage(String base64) {
        return decodeBase64Bitmap(base64);
    }

    public static Bitmap base64ToBitmap(String base64) {
        return decodeBase64Bitmap(base64);
    }

    /** The image file scaled down by a power of two to at least the asked size. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // ---- numbers ----------------------------------------------------------------------------

    /** Two decimals with thousands separators: 1234.5 gives "1,234.50". */
    public static String formatAmount(double amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }

    public static String formatAmount(Double amount) {
        return formatAmount(amount == null ? 0d : amount.doubleValue());
    }

    /** The number in the text as formatAmount(double); text that is no number comes back as is. */
    public static String formatAmount(String amount) {
        try {
            return formatAmount(Double.parseDouble(amount.replace(",", "").trim()));
        } catch (Exception e) {
            return amount;
        }
    }

    public static String formatMoney(double amount) {
        return formatAmount(amount);
    }

    public static String formatMoney(Double amount) {
        return formatAmount(amount);
    }

    public static String formatMoneyString(String amount) {
        return formatAmount(amount);
    }

    /** No decimals, with thousands separators: 12500.4 gives "12,500". */
    public static String formatWholeNumber(double value) {
        return new DecimalFormat("#,##0").format(value);
    }

    public static String formatWholeNumber(int value) {
        return formatWholeNumber((double) value);
    }

    // ---- dates ------------------------------------------------------------------------------

    static String reformat(String serverDate, String pattern) {
        if (serverDate == null || serverDate.trim().isEmpty()) return "";
        try {
            Date date = new SimpleDateFormat(SERVER_DATE, Locale.US).parse(serverDate.trim());
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (Exception e) {
            return serverDate;
        }
    }

    /** 2017-12-06T07:28:44 gives "December 06, 2017". */
    public static String formatDate(String serverDate) {
        return reformat(serverDate, "MMMM dd, yyyy");
    }

    /** 2017-12-06T07:28:44 gives "December 6, 2017". */
    public static String formatDateLong(String serverDate) {
        return reformat(serverDate, "MMMM d, yyyy");
    }

    /** 2017-12-06T07:28:44 gives "Dec 06, 2017". */
    public static String formatDateShortMonth(String serverDate) {
        return reformat(serverDate, "MMM dd, yyyy");
    }

    /** 2017-12-06T07:28:44 gives "December 06, 2017 7:28 AM". */
    public static String formatDateTime(String serverDate) {
        return reformat(serverDate, "MMMM dd, yyyy h:mm a");
    }

    /** 2017-12-06T07:28:44 gives "Wednesday, December 06, 2017 7:28 AM". */
    public static String formatDateTimeWithDay(String serverDate) {
        return reformat(serverDate, "EEEE, MMMM dd, yyyy h:mm a");
    }

    /** 2017-12-06T07:28:44 gives "2017-12-06". */
    public static String formatDateIso(String serverDate) {
        return reformat(serverDate, "yyyy-MM-dd");
    }

    /** 2017-12-06T07:28:44 gives "06 Dec 2017". */
    public static String formatDateDayFirst(String serverDate) {
        return reformat(serverDate, "dd MMM yyyy");
    }

    /** Whole years from a MM/dd/yyyy birth date to today; 0 when the text is no such date. */
    public static int calculateAge(String birthDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(birthDate.trim()));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- text -------------------------------------------------------------------------------

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** The first letter of each word upper-cased, the rest as given. */
    public static String capitalizeWords(String text) {
        return StringUtils.capitalizeWords(text);
    }
}
