package com.peltavio.internal.manager;

import android.os.AsyncTask;

import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.network.ValidatePhoneNumberTask;
import com.peltavio.internal.utils.log.PrimerLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates a phone number with the endpoint. On success it derives a 4-digit PIN from the token,
 * the number's digits and the seed.
 */
public class PhoneManager {
    private static final String TAG = "PhoneManager";

    final String mToken;
    final PrimerEndpointClient mEndpointClient;
    /**
     * Between 1 and 9999. It is sent to the server and mixed into the PIN, so reset changes the
     * PIN a number yields.
     */
    long mSeed;

    String mLastPhoneNumber;
    String mLastVerificationPIN;
    ValidatePhoneNumberTask mValidateTask;
    // the task holds its callback weakly: kept here until it has answered
    PhoneValidationCallback mValidateCallback;

    public PhoneManager(PrimerEndpointClient endpointClient, String token) {
        mEndpointClient = endpointClient;
        mToken = token;
        reset();
    }

    /**
     * Gives 32 lowercase hex characters, two per byte, or an empty string if MD5 is unavailable.
     * The bytes use the platform default charset.
     */
    private String generateMd5(String stringToHash) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(stringToHash.getBytes());
            byte byteData[] = md.digest();

            //convert the bytes to hex format
            StringBuffer sb = new StringBuffer();
            for (byte aByteData : byteData) {
                sb.append(String.format("%02x", aByteData & 0xff));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            PrimerLog.e(TAG, "No MD5 Algorithm on device", e);
        }
        return md5;
    }

    public void cancelRequests() {
        if (mValidateTask != null) {
            mValidateTask.cancel(true);
        }
    }

    /**
     * How we generate the pin from the phone number.
     */
    @SuppressWarnings("MagicNumber")
    String generatePIN(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        } else {
            // Only digits count, so "+1 (555) 010" and "1555010" give the same PIN.
            String strippedPhone = phoneNumber.replaceAll("[^\\d]", "");
            String concatenatedString = String.format(Locale.US,
                  "%s%s%d", mToken, strippedPhone, mSeed);

            //hashing the string on MD5 algorithm
            String hashAsHex = generateMd5(concatenatedString); //hash in hex
            int truncateLength = 10;

            // Ten hex digits are 40 bits, so the value always fits a long and is never negative.
            long pinUnhashed = new BigInteger(hashAsHex.substring(0, truncateLength), 16).longValue();
            String pin = String.valueOf(pinUnhashed);
            // Leading zeros are kept: 1234560042 gives "0042".
            pin = pin.substring(pin.length() - 4, pin.length()); // grab the last 4 characters
            return pin;
        }
    }

    public void reset() {
        Random random = new SecureRandom();
        // nextInt(9999) returns 0 to 9998, so the seed is 1 to 9999.
        mSeed = random.nextInt(9999) + 1;
        mLastPhoneNumber = null;
        mLastVerificationPIN = null;
    }

    /**
     * False until a validation succeeds, and again after reset.
     */
    public boolean validatePIN(String pin) {
        return (mLastVerificationPIN != null && mLastVerificationPIN.equals(pin));
    }

    /**
     * Checks to see if the phone number is valid.
     * If the phone number is valid, the validation task will automatically update the last verified phone number
     * along with the generated PIN number.
     *
     * @param phoneNumber the phone number to validate.
     */
    public void validatePhoneNumber(final String phoneNumber, final PhoneValidationCallback callback) {
        if (phoneNumber == null) {
            callback.onResult(false); // don't update our state if their phone number is null
        } else if (phoneNumber.equals(mLastPhoneNumber)) {
            // The stored PIN is left unchanged and no request is made.
            callback.onResult(true); // they are re-validating their phone number so just call them back
        } else { // the phone number is not null and has not already been validated
            try {
                JSONObject params = new JSONObject();
                params.put("phone_number", phoneNumber);
                params.put("seed", String.valueOf(mSeed));
                params.put("token", mToken);

                // cancel any pending requests
                if (mValidateTask != null && mValidateTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mValidateTask.cancel(true);
                }

                mValidateTask = new ValidatePhoneNumberTask(mEndpointClient, params,
                      mValidateCallback = new PhoneValidationCallback() {
                          @Override
                          public void onResult(boolean isValidPhoneNumber) {
                              // Cleared first so the reference is released once the task has
                              // answered.
                              mValidateCallback = null;
                              if (isValidPhoneNumber) { // we were successful in validating the phone number
                                  mLastPhoneNumber = phoneNumber;
                                  // Uses the seed current when the answer arrives.
                                  mLastVerificationPIN = generatePIN(mLastPhoneNumber);
                              }
                              callback.onResult(isValidPhoneNumber);
                          }
                      });
                mValidateTask.execute();
            } catch (JSONException ignored) {
                callback.onResult(false); // this shouldn't happen
            }
        }
    }

    public interface PhoneValidationCallback {
        void onResult(boolean isPhoneNumberValid);
    }
}
