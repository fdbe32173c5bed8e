/*
 * Runs the app's launch sequence on an AsyncTask background thread: it builds a JSON parameter
 * object from device, user, session and attribution state, posts it to the launch endpoint, and
 * parses the response into the flow matching the experience type. Before reporting success it
 * starts an inventory query for the flow's purchase actions, waits for the first screen to be
 * inflated on the UI thread and for that screen's required images, then waits for the inventory
 * query. onPreExecute must run first, because launch timings are measured from the start time it
 * records. The outcome reaches a weakly held LaunchCallback, either as success with the response
 * or as the Throwable that stopped the sequence.
 */
package com.peltavio.internal;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.peltavio.internal.utils.CommonUtils.calculateDurationFromStartTime;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.peltavio.internal.callbacks.LaunchCallback;
import com.peltavio.internal.conductor.controller.ImageLoadedListener;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.events.deliverables.statistical.ImageDownloadEvent;
import com.peltavio.internal.events.deliverables.statistical.LaunchTimingEvent;
import com.peltavio.internal.events.util.Status;
import com.peltavio.internal.exception.PMRAllFlowsPausedException;
import com.peltavio.internal.exception.PMRGetAdIdTimeoutException;
import com.peltavio.internal.exception.PMRImageDownloadTimeoutException;
import com.peltavio.internal.exception.PMRInitializeException;
import com.peltavio.internal.exception.PMRNoFlowDefinedException;
import com.peltavio.internal.exception.PMRNoScreensInFlowException;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.FacebookManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.LoadedFrom;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.action.PurchaseAction;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.purchase.PurchaseQueryCallback;
import com.peltavio.internal.purchase.PurchaseUtils;
import com.peltavio.internal.ui.ViewParser;
import com.peltavio.internal.ui.views.PrimerRootView;
import com.peltavio.internal.ui.views.widgets.PrimerImageView;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.google.Inventory;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no inputs, publishes no progress and returns null; results leave only through the
 * callback.
 */
public class LaunchAsyncTask extends AsyncTask<Void, Void, Void> {

  protected static final String TAG = "LaunchAsyncTask";

  /**
   * Holds the injected managers, filled by the core component in the constructor so they are
   * available before execute is called.
   */
  final DaggerHolder mDaggerHolder = new DaggerHolder();
  /**
   * Weak so the task does not keep the caller alive; if the callback has been collected when the
   * work ends, neither success nor error is reported.
   */
  final WeakReference<LaunchCallback> mListenerRef;

  /**
   * Set on the UI thread in onPreExecute; the launch timing event and several log lines measure
   * from it.
   */
  long mThreadStartTime;
  /**
   * Weak as well; when the view is gone before inflation, no layout is built and the image wait
   * has nothing to wait for.
   */
  final WeakReference<View> mContainerViewRef;
  /**
   * Flow key to show; replaced by the response's show_key value when the server sends one.
   */
  private String mExperienceType;
  private ImageLoadedListener mImageLoadedListener;
  private static final String SHOW_KEY = "show_key";
  private String mDeferredAppLinkUrlString;
  /**
   * Upper bound on the wait for the advertiser ID latch, read once from the global helper at
   * construction.
   */
  private final long mGetAdIdTimeoutMillis;
  private boolean mRequiresLogin = true;

  public LaunchAsyncTask(
      View containerView,
      String experienceType,
      LaunchCallback listenerCallback,
      String deferredAppLinkUrlString,
      boolean requiresLogin) {
    this.mExperienceType = experienceType;
    this.mListenerRef = new WeakReference<>(listenerCallback);
    this.mContainerViewRef = new WeakReference<>(containerView);
    mDeferredAppLinkUrlString = deferredAppLinkUrlString;
    mRequiresLogin = requiresLogin;

    PrimerGlobalHelper.getInstance().getCoreComponent().inject(mDaggerHolder);

    PrimerLog.d(TAG, "LaunchAsyncTask()");
    mGetAdIdTimeoutMillis = PrimerGlobalHelper.getInstance().getAdvertiserIdTimeoutMillis();
  }

  /**
   * Adds fb_app_id only when the manager returns a non-null ID; a missing ID leaves the key absent
   * rather than empty.
   */
  void appendFacebookAppIdParameter(final JSONObject launchParams)
      throws JSONException {

    final String facebookAppId = mDaggerHolder.mFacebookManager.getFacebookAppId();
    if (facebookAppId != null) {
      launchParams.put("fb_app_id", facebookAppId);
    }
  }

  /**
   * Add the required screen data to the launch parameters.
   */
  void appendRequiredScreenData(JSONObject launchParams) throws JSONException {
    // Load required screen if exists
    if (mDaggerHolder.mRequiredScreenManager.shouldShowRequiredScreen()) {
      // Both keys must be non-empty to be sent; if either is empty, neither is added and only a
      // warning is logged, so the server never gets half of the pair.
      final String reqScreenKey = mDaggerHolder.mRequiredScreenManager.getPendingScreenKey();
      final String reqFlowKey = mDaggerHolder.mRequiredScreenManager.getPendingFlowKey();

      if (!TextUtils.isEmpty(reqScreenKey) && !TextUtils.isEmpty(reqFlowKey)) {
        launchParams.put("required_screen_key", reqScreenKey);
        launchParams.put("required_flow_key", reqFlowKey);
      } else {
        PrimerLog.w(
            TAG,
            "Required screens should be included in the launch call, but screen key or flow key is empty... screen: %s flow: %s",
            reqScreenKey,
            reqFlowKey);
      }
    }
  }

  /**
   * Steps run in a fixed order because later ones read state earlier ones set. Any failure,
   * checked or not, ends in onLaunchError, and both callbacks run on this background thread, not
   * the UI thread.
   */
  @Override
  protected Void doInBackground(Void... params) {
    PrimerLog.d(TAG, "doInBackground() start");

    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

    // Read before the launch call so a pending required screen can be handed to onLaunchSuccess;
    // cleared below when the server picks the experience itself.
    String overrideScreenKey =  mDaggerHolder.mRequiredScreenManager.getPendingScreenKey();

    Flow flowToShow;
    JSONObject fullResponse;
    try {
      // gather the data ( information about the device ) and add it to the launch parameters
      JSONObject launchParams = getLaunchParams();

      // gather attribution data
      gatherAttributionData(launchParams);

      // do the launch call to the server
      fullResponse = performLaunchCall(launchParams);

      if (fullResponse == null) {
        // the server came back with no response
        throw new PMRInitializeException("no response from server");
      }

      // Recorded only once a non-null response has arrived; a thrown or empty call skips it.
      mDaggerHolder.mSessionManager.handleLaunchCallDispatched();
      PrimerLog.d(
          TAG,
          "Received response from launch endpoint, duration = %.2f seconds",
          calculateDurationFromStartTime(mThreadStartTime));

      // Checked before any manager processes the response, so a response with empty flow and
      // screen objects updates neither attribution nor user state.
      if (isMissingFlowsAndScreens(fullResponse)) {
        throw new PMRAllFlowsPausedException();
      }

      // handle the attribution portion of the call
      mDaggerHolder.mAttributionManager.handleLaunchResponse(fullResponse);

      // handle user related parts of the call
      mDaggerHolder.mUserManager.processLaunchResponse(fullResponse);

      // For a response carrying show_key "promo", the experience becomes promo even if the caller
      // asked for another, and the required-screen override is dropped.
      if (fullResponse.has(SHOW_KEY)) {
        mExperienceType = fullResponse.optString(SHOW_KEY, mExperienceType);
        overrideScreenKey = null; // ignore override screen if there's a show key
      }
      PrimerLog.d(TAG, "Experience Type to show : %s with screen override key: %s", mExperienceType, overrideScreenKey);

      // create the flow map from the JSON
      flowToShow = parseFlowFromResponse(fullResponse, mExperienceType);
      // Null covers a missing flow or splash_screen object, a JSON parse error, and an experience
      // type with no matching flow.
      if (flowToShow == null) {
        throw new PMRNoFlowDefinedException(
            "JSON does not contain a flow key for type = " + mExperienceType);
      }
      // An empty flow still has the response stored in the flow manager and remote data before the
      // error is thrown, so the data is kept even though this launch fails.
      if (flowToShow.getScreenKeys().size() < 1) {
        PrimerGlobalHelper.getInstance().getCoreComponent().getFlowManager().handleLaunchResponse(fullResponse);
        mDaggerHolder.mRemoteDataManager.handleLaunchResponse(
            System.currentTimeMillis(), fullResponse.toString());
        throw new PMRNoScreensInFlowException(
            flowToShow, "No screens defined in flow for type = " + mExperienceType);
      }
      PrimerLog.d(TAG, "Flow to show = %s", flowToShow);

      // start the purchasing query
      final CountDownLatch countDownLatch = getPurchaseCountDownLatch(flowToShow);

      // Only the first screen is inflated and has its images fetched before launch reports
      // success.
      final Screen firstScreen = flowToShow.getScreens().get(0);
      final boolean didDownloadImages = loadFirstScreenForFlow(firstScreen);
      if (!didDownloadImages) {
        throw new PMRImageDownloadTimeoutException("Image download failed for screen " + firstScreen);
      }

      // wait for the inventory query to finish
      countDownLatch.await();

      // Launch task has successfully completed
      final LaunchCallback launchCallback = mListenerRef.get();
      if (launchCallback != null) {
        launchCallback.onLaunchSuccess(fullResponse, mExperienceType, overrideScreenKey);
      }
    } catch (Throwable e) {
      // Catching Throwable routes every failure here, including the PMR exceptions thrown above,
      // the exception rethrown by performLaunchCall and interruption while awaiting a latch.
      final LaunchCallback launchCallback = mListenerRef.get();
      if (launchCallback != null) {
        launchCallback.onLaunchError(e);
      }
    }
    return null;
  }

  /**
   * Blocks up to mGetAdIdTimeoutMillis on the attribution manager's launch latch, then adds
   * whatever advertiser ID and referral data exist by then. A timeout is only logged; interruption
   * becomes PMRGetAdIdTimeoutException.
   */
  protected void gatherAttributionData(final JSONObject launchParams)
      throws JSONException {
    PrimerLog.d(
        TAG,
        "before latch await. going to wait %d milliseconds for the AD ID",
        mGetAdIdTimeoutMillis);
    try {
      if (!mDaggerHolder.mAttributionManager
          .getLaunchLatch()
          .await(mGetAdIdTimeoutMillis, TimeUnit.MILLISECONDS)) {
        PrimerLog.d(TAG, "timeout reached on the ad id latch");
      }
    } catch (InterruptedException e) {
      throw new PMRGetAdIdTimeoutException("Interrupted trying to get the Advertiser ID", e);
    }

    PrimerLog.d(
        TAG,
        "after latch await. took %.2f seconds ",
        calculateDurationFromStartTime(mThreadStartTime));

    // Overwrites the empty advertiser_id set in getLaunchParams only when a non-empty ID exists;
    // otherwise the empty value stays.
    final String advertiserId = mDaggerHolder.mAttributionManager.getAdvertiserId();
    if (!TextUtils.isEmpty(advertiserId)) {
      PrimerLog.d(TAG, " we received the Ad id == " + advertiserId);
      launchParams.put("advertiser_id", advertiserId);
    } else {
      PrimerLog.d(
          TAG, "We did not receive the Ad Id in time, or it is not available, or is restricted");
    }
    final String referralString = mDaggerHolder.mAttributionManager.getReferralString();
    // Referral data is sent whenever it is non-null, including an empty string.
    if (referralString != null) {
      PrimerLog.d(
          TAG,
          "will use Google play referral data == "
              + referralString
              + " received at "
              + mDaggerHolder.mAttributionManager.getReferralDate());
      launchParams.put("referrer_params", referralString);
    }
  }

  /**
   * Package-visible and overridable; a count of zero gives a latch whose await returns at once.
   */
  CountDownLatch getImageCountdownLatch(int count) {
    return new CountDownLatch(count);
  }

  /**
   * Starts from the object the device info returns and adds session, user and cache fields to it;
   * advertiser_id starts empty here and is replaced later by gatherAttributionData.
   */
  protected JSONObject getLaunchParams() throws JSONException{
    final JSONObject deviceData = mDaggerHolder.mDeviceInfo.getJson();

    deviceData.put("token", mDaggerHolder.mToken);

    final String userId = mDaggerHolder.mUserManager.getCurrentUser().getUserId();
    // A missing user ID is sent as an empty string, so the key is always present.
    deviceData.put("user_id", userId != null ? userId : "");

    deviceData.put("logged_in_lifetime", mDaggerHolder.mUserManager.isLoggedInLifetime());

    deviceData.put("pmr_resend", false);

    deviceData.put("cached_versions", mDaggerHolder.mFlowManager.getCachedScreenVersions());

    deviceData.put("launch_type", getLaunchType());

    // Placeholder so the key is always sent; gatherAttributionData replaces it when an ID arrives
    // in time.
    deviceData.put("advertiser_id", "");

    deviceData.put("requires_login", mRequiresLogin);

    appendFacebookAppIdParameter(deviceData);

    // Adds the required screen and flow keys only when the required-screen manager says one should
    // be shown.
    appendRequiredScreenData(deviceData);

    if (!TextUtils.isEmpty(mDeferredAppLinkUrlString)) {
      deviceData.put("fb_app_link_url", mDeferredAppLinkUrlString);
    }

    return deviceData;
  }

  /**
   * A logged-in user gives launch; otherwise a prior install call or the skip flag gives
   * logged_out; only a logged-out user with neither gets install. Example: a logged-out user after
   * one install call is reported as logged_out.
   */
  String getLaunchType() {
    String launchType = "install";
    if (mDaggerHolder.mUserManager.isLoggedIn()) {
      launchType = "launch";
    } else if (mDaggerHolder.mSessionManager.hasPerformedInstallLaunchCall()
        || mDaggerHolder.mSessionManager.shouldSkipInstallLaunchType()) {
      launchType = "logged_out";
    }
    return launchType;
  }

  /**
   * Returns a one-count latch, counted down at once when the flow has no purchase actions,
   * otherwise by either callback of the inventory query, success or failure.
   */
  CountDownLatch getPurchaseCountDownLatch(final Flow flow) {
    final long purchaseStartTime = System.currentTimeMillis();
    final CountDownLatch purchaseLatch= new CountDownLatch(1);
    final List<PurchaseAction> purchaseItemsList = PurchaseUtils.getPurchaseItemsIdList(flow);
    if (purchaseItemsList.size() > 0) {
      mDaggerHolder.mPurchaseManager.queryInventory(
          PurchaseUtils.getPurchaseSkuList(purchaseItemsList),
          PurchaseUtils.getSubscriptionSkuList(purchaseItemsList),
          new PurchaseQueryCallback() {
            @Override
            public void onInventoryQueryFinished(final Inventory inventory) {
              PrimerLog.d(
                  TAG,
                  "Purchase Query finished. took %.2f seconds.",
                  calculateDurationFromStartTime(purchaseStartTime));
              // A null inventory still counts as finished; only the log differs.
              if (inventory == null) {
                PrimerLog.i(TAG, "Inventory was null");
              } else {
                PrimerLog.i(
                    TAG,
                    "Inventory contains %d SKUs and %d purchases",
                    inventory.getAllSkuDetails().size(),
                    inventory.getAllPurchases().size());
              }
              purchaseLatch.countDown();
            }

            @Override
            public void onFailure() {
              purchaseLatch.countDown();
              PrimerLog.e(
                  TAG,
                  "Purchase Query Failed after %.2f seconds",
                      calculateDurationFromStartTime(purchaseStartTime));
            }
          });
    } else {
      purchaseLatch.countDown();
    }

    return purchaseLatch;
  }

  /**
   * True only when both objects exist and both have no keys; a missing object yields false and is
   * left to parseFlowFromResponse, whose null result leads to PMRNoFlowDefinedException.
   */
  boolean isMissingFlowsAndScreens(final JSONObject fullResponse) {
    final JSONObject flowsJson = fullResponse.optJSONObject("flow");
    final JSONObject screensJson = fullResponse.optJSONObject("splash_screen");

    return flowsJson != null
        && screensJson != null
        && flowsJson.names() == null
        && screensJson.names() == null;
  }

  /**
   * Inflates the screen's layout on the UI thread, measures it to the container, then fetches its
   * required images and blocks until each has reported. Returns false if any required image fails
   * or the wait throws, and true when nothing was inflated, since zero image views give an empty
   * latch.
   */
  public boolean loadFirstScreenForFlow(final Screen screen) throws InterruptedException {

    final long imageDownloadStartTime = System.currentTimeMillis();

    // set up to wait for the UI thread to inflate the layout
    final CountDownLatch inflationLatch = new CountDownLatch(1);
    final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    // the image download did not fail
    final AtomicBoolean imageDownloadSuccess = new AtomicBoolean(true);

    // Filled on the UI thread and read here only after inflationLatch.await, whose countDown and
    // await order the write before the read.
    final List<PrimerImageView> allImageViews = new LinkedList<>();
    // inflate the layout on the UI thread
    mainThreadHandler.postAtFrontOfQueue(
        new Runnable() {
          @Override
          public void run() {
            PrimerLog.d(
                TAG,
                "run() - runnable at front of queue, will post runnable on the container for layout");
            // Checked inside the posted runnable, so a view collected while the task ran is still
            // caught.
            final View containerView = mContainerViewRef.get();
            if (containerView == null) {
              PrimerLog.d(
                  TAG,
                  "run() layout for view inflation - View reference was destroyed. will not create views");
              // the waiting thread is released, with no image views to wait for
              inflationLatch.countDown();
              return;
            }
            // Posting through the view lets the view's own queue run the inflation; for a detached
            // view that happens once it is attached.
            containerView.post(
                new Runnable() {
                  @Override
                  public void run() {
                    PrimerLog.d(TAG, "run() - Will measure the first screen");
                    PrimerRootView rootView;
                    try {
                      PrimerLog.d(
                          TAG,
                          "container w = %d h = %d",
                          containerView.getWidth(),
                          containerView.getMeasuredHeight());
                      // Built with the application context and measured EXACTLY to the container's
                      // current size, so the image views below have measured sizes to fetch at.
                      rootView =
                          ViewParser.createLayoutFromJson(
                              containerView.getContext().getApplicationContext(),
                              screen.getJsonScreen(),
                              screen.getKey());
                      rootView.measure(
                          makeMeasureSpec(containerView.getWidth(), EXACTLY),
                          makeMeasureSpec(containerView.getHeight(), EXACTLY));
                    } catch (JSONException exception) {
                      // A parse failure still releases the waiting thread; with no image views
                      // collected, the method goes on to return true.
                      PrimerLog.e(TAG, "Exception trying to create layout from json", exception);
                      inflationLatch.countDown();
                      return;
                    }
                    // modified by reference
                    final List<PrimerImageView> primerImagesInRootView =
                        ViewUtils.getAllPrimerImageViewsFromRoot(rootView);
                    allImageViews.addAll(primerImagesInRootView);

                    inflationLatch.countDown();
                  }
                });
          }
        });

    PrimerLog.d(TAG, "going to wait for inflation");

    // wait for inflation
    long inflationStartTime = System.currentTimeMillis();
    // Blocks the background thread with no timeout until the UI-thread runnable counts down, which
    // it does also when the container view was already collected.
    inflationLatch.await();
    PrimerLog.d(
        TAG,
        "Inflation done. Took %.2f seconds",
        calculateDurationFromStartTime(inflationStartTime));
    
    // Set only when the image wait throws; callbacks arriving after that send FAILURE events even
    // for successful downloads.
    final AtomicBoolean imageDownloadWasInterrupted = new AtomicBoolean(false);

    try {
      PrimerLog.d(TAG, "we have %d image views to wait for ", allImageViews.size());
 
      // One count per image view, required or not; the loop below removes the non-required ones at
      // once. Example: three views with one required start at 3, drop to 1 in the loop, and reach
      // 0 on that view's callback.
      final CountDownLatch countDownLatch = getImageCountdownLatch(allImageViews.size());

      // Held in a field, so the task keeps a strong reference to the listener while fetches are
      // pending.
      mImageLoadedListener =
          new ImageLoadedListener() {

            @Override
            public void onImageLoaded(PrimerImageView imageView, boolean success) {
              PrimerLog
                  .d(
                      TAG,
                      "launch task image download from %s, required = %s, success = %s",
                      imageView.getName(),
                      imageView.isRequired(),
                      String.valueOf(success),
                      String.valueOf(imageDownloadWasInterrupted.get()));

              // Measured from before inflation, so the reported time includes layout as well as
              // download.
              final double downloadTime =
                  calculateDurationFromStartTime(imageDownloadStartTime);
              // Only ever flips true to false, so one failed required image makes the whole result
              // false.
              if (!success) {
                imageDownloadSuccess.getAndSet(false);
              }

              // send an event
              if (!success || imageDownloadWasInterrupted.get()) {
                PrimerLog.d(
                    TAG,
                    "sending image download FAIL event for url = %s",
                    imageView.getUri());
     
                mDaggerHolder.mEventsManager.schedulePrimerEvent(
                    new ImageDownloadEvent(
                        downloadTime, com.peltavio.internal.events.util.Status.FAILURE, imageView.getUri().toString()));
              } else {
                PrimerLog.d(
                    TAG,
                    "sending image download success event for url = %s",
                    imageView.getUri());
     
                mDaggerHolder.mEventsManager.schedulePrimerEvent(
                    new ImageDownloadEvent(
                        downloadTime, com.peltavio.internal.events.util.Status.SUCCESS, imageView.getUri().toString()));
              }
 
              // Counted down after the event is scheduled, whatever the outcome.
              countDownLatch.countDown();
            }
          };

      for (PrimerImageView imageView : allImageViews) {
        // Only wait for required images to be downloaded before we return.
        if (imageView.isRequired()) {
          imageView.fetchImage(
              imageView.getMeasuredWidth(), imageView.getMeasuredHeight(), mImageLoadedListener);
        } else {
          // don't wait on this image if it's not required
          countDownLatch.countDown();
        }
      }
      // Waits without a time limit until every required image has called back.
      countDownLatch.await();

    } catch (Throwable throwable) {
      PrimerLog.e(TAG, "exception waiting for images to complete", throwable);
      // Any throwable, including interruption of the await, marks the result false.
      imageDownloadSuccess.getAndSet(false);
      imageDownloadWasInterrupted.getAndSet(true);
    }
    PrimerLog.d(
        TAG,
        "downloaded images finished. success == %s. Took %.2f seconds",
        imageDownloadSuccess.get(),
        calculateDurationFromStartTime(imageDownloadStartTime));
    return imageDownloadSuccess.get();
  }

  @Override
  protected void onPreExecute() {
    PrimerLog.d(TAG, "onPreExecute()");
    // Runs on the UI thread before doInBackground, so the value is set before any launch duration
    // is computed.
    mThreadStartTime = System.currentTimeMillis();
  }

  /**
   * Builds every flow and screen in the response, links them, and returns only the flow keyed by
   * experienceType; null for a missing object, a parse error or an unknown key.
   */
  Flow parseFlowFromResponse(final JSONObject fullResponse, final String experienceType) {
    final long startFlowCreationTime = System.currentTimeMillis();
    try {
      // parse the json
      final JSONObject flowsJson = fullResponse.optJSONObject("flow");
      final JSONObject screensSource = fullResponse.optJSONObject("splash_screen");
      // Screens are parsed from a new object rebuilt from the string form, not from the response's
      // own instance.
      final JSONObject screensJson =
          screensSource == null ? null : new JSONObject(screensSource.toString());
      if (flowsJson == null || screensJson == null) {
        PrimerLog.d(TAG, "no flows or screens defined in JSON response");
        return null;
      }

      // create the flow map from the JSON
      final Map<String, Flow> flowMap =
          mDaggerHolder.mFlowManager.createFlowMap(LoadedFrom.NETWORK, flowsJson);
      final Map<String, Screen> screenMap =
          mDaggerHolder.mFlowManager.createScreenMap(screensJson);
      mDaggerHolder.mFlowManager.hookUpScreenToFlow(flowMap, screenMap);

      return flowMap.get(experienceType);
    } catch (JSONException exception) {
      PrimerLog.e(
          TAG, "Json Exception trying to parse the flow response in the launch task", exception);
    } finally {
      PrimerLog.d(
          TAG,
          "parsing flow took %.2f seconds",
          calculateDurationFromStartTime(startFlowCreationTime));
    }
    return null;
  }

  /**
   * Schedules one LaunchTimingEvent per call from the finally block, whether the fetch returns or
   * throws; status is TIMEOUT for an InterruptedException and FAILURE for other exceptions, and
   * the exception is rethrown unchanged to doInBackground.
   */
  JSONObject performLaunchCall(JSONObject launchParams) {
    com.peltavio.internal.events.util.Status status = com.peltavio.internal.events.util.Status.SUCCESS;
    // do the launch call to endpoint
    JSONObject launchResult;
    try {
      launchResult = mDaggerHolder.mEndpointClient.fetchLaunchJson(launchParams);
    } catch (Exception e) {
      if (e instanceof InterruptedException) {
        status = com.peltavio.internal.events.util.Status.TIMEOUT;
      } else {
        status = com.peltavio.internal.events.util.Status.FAILURE;
      }
      throw e;
    } finally {
      // Measured from the task start, so it includes parameter building and the advertiser ID
      // wait, not just the request.
      final double durationSeconds = calculateDurationFromStartTime(mThreadStartTime);
      final LaunchTimingEvent launchEvent = new LaunchTimingEvent(durationSeconds, status);
      mDaggerHolder.mEventsManager.schedulePrimerEvent(launchEvent);

      PrimerLog.d(
          TAG,
          "Launch task complete. took %.2f seconds. status == %s",
          durationSeconds,
          status.getTypeString());
    }
    return launchResult;
  }
 
  /**
   * Target of the core component's inject call in the constructor; the task's methods read these
   * fields directly.
   */
  public class DaggerHolder {
    
    /**
     * Qualified by name so the injector supplies the string bound as token, which getLaunchParams
     * sends as the token parameter.
     */
    @Inject
    @Named("token")
    String mToken;
    @Inject
    UserManager mUserManager;
    @Inject
    RemoteDataManager mRemoteDataManager;
    @Inject
    PrimerEndpointClient mEndpointClient;
    @Inject
    AttributionManager mAttributionManager;
    @Inject
    FlowManager mFlowManager;
    @Inject
    PurchaseManager mPurchaseManager;
    @Inject
    EventsManager mEventsManager;
    @Inject
    DeviceInfo mDeviceInfo;
    @Inject
    RequiredScreenManager mRequiredScreenManager;
    @Inject
    FacebookManager mFacebookManager;
    @Inject
    SessionManager mSessionManager;
  }
}
