package paywallet;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stands in for the buyer's side of a payment, which can't be had: the wallet app the payment SDKs hand a payment to
 * (Alipay, also for AdaPay's Alipay channel) with its account, and the payment platform that then tells the mall. It
 * has ONE switch, off (unpaid) unless a test's own call turns it on: {@link #setPays(boolean)}. Off, the SDK stand-ins
 * answer as a buyer who leaves the wallet without paying. On, the wallet pays: the platform's signed notice goes to
 * the mall's notify_url (POST out_trade_no, total_amount, trade_status=TRADE_SUCCESS, sign; stubs/PROTOCOL.md), and
 * the mall alone decides that the order is paid.
 */
public final class Wallet {
    /** Stands in for the payment platforms' signing key; the HTTP stand-in's mall checks the notice with it. */
    private static final String PLATFORM_KEY = "sxt-pay-platform-key";
    private static volatile boolean pays;

    private Wallet() {
    }

    /** Test-only switch: whether the buyer completes payments in the wallet. */
    public static void setPays(boolean pay) {
        pays = pay;
    }

    public static boolean pays() {
        return pays;
    }

    /**
     * The platform's notice of a completed payment to the merchant's notify_url; blocking, so off the main thread.
     * True when the mall accepted it.
     */
    public static boolean pay(String notifyUrl, String tradeNo, String amount) {
        if (!pays || notifyUrl == null || tradeNo == null || amount == null) {
            return false;
        }
        String status = "TRADE_SUCCESS";
        FormBody form = new FormBody.Builder().add("out_trade_no", tradeNo).add("total_amount", amount)
                .add("trade_status", status).add("sign", md5(tradeNo + "|" + amount + "|" + status + "|" + PLATFORM_KEY)).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(notifyUrl).post(form).build()).execute()) {
            return response.isSuccessful() && response.body() != null && "success".equals(response.body().string().trim());
        } catch (IOException e) {
            return false;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
