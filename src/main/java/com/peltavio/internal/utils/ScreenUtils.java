/*
 * Decides whether a screen should be skipped, based on its permission and purchase actions, and
 * pre-fetches the screen's images. shouldSkipScreen takes the actions of each type from the Screen
 * and passes them to the matching private check: the permission check asks PermissionUtils about
 * manifest declarations and grants, and the purchase check asks the Inventory passed in.
 * warmCacheForScreen builds the view tree from the screen's JSON, measures it at the container's
 * size and starts a fetch for each image view at its measured size.
 */
package com.peltavio.internal.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.peltavio.internal.conductor.controller.ImageLoadedListener;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.ActionType;
import com.peltavio.internal.model.action.PermissionAction;
import com.peltavio.internal.model.action.PurchaseAction;
import com.peltavio.internal.ui.ViewParser;
import com.peltavio.internal.ui.views.PrimerRootView;
import com.peltavio.internal.ui.views.widgets.PrimerImageView;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.google.Inventory;

import java.util.List;

public class ScreenUtils {

    private static final String TAG = "ScreenUtils";

    /**
     * Returns true at the first action that forces a skip: any permission action below API 23, one
     * whose mapped permissions are not all declared, or one marked skip-when-granted whose types
     * are all granted. An action with only notificationsPush maps to no system permission, counts
     * as declared and granted, and causes a skip only when skip-when-granted is set.
     */
    private static boolean shouldSkipPermissionScreen(Context context, List<Action> actionList) {
        boolean shouldSkip;

        boolean skipInMarshMallow;

        //Before Marshmallow any screen with a permission action is skipped
        skipInMarshMallow = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);

        shouldSkip = false;
        for (Action action : actionList) {
            if (action.getType() == ActionType.Permission) {

                if (skipInMarshMallow) {
                    shouldSkip = true;
                    break;
                }

                PermissionAction permissionAction = (PermissionAction)action;
                if (PermissionUtils.hasPermissionInManifest(context, PermissionUtils.getPermissionsArray(permissionAction.getPermissionTypes()))) {

                    boolean isPermissionGranted = PermissionUtils.isPermissionGranted(context, permissionAction.getPermissionTypes());
                    if (permissionAction.isSkipWhenGranted() && isPermissionGranted) {
                        shouldSkip = true;
                        break;
                    }
                } else {
                    shouldSkip = true;
                    break;
                }
            }
        }
        return shouldSkip;
    }

    /**
     * Every action is cast to PurchaseAction, so the list must hold only purchase actions, as
     * shouldSkipScreen supplies. The screen is skipped at the first action with an empty product
     * id, a null inventory, a product the inventory has no details for, or an owned product marked
     * skip-when-purchased. The checks run in that order, so a null inventory is never
     * dereferenced.
     */
    private static boolean shouldSkipPurchaseScreen(List<Action> actionList, Inventory inventory) {
        boolean isSkipped = false;
        for (Action action : actionList) {
            PurchaseAction purchaseAction = (PurchaseAction)action;
            String productId = purchaseAction.getProductId();

            if (TextUtils.isEmpty(productId)) {
                PrimerLog.w(TAG, "shouldSkipPurchaseScreen - purchase action has an empty product ID. Skipping Screen");
                isSkipped = true;
                break;
            } else if (inventory == null) {
                PrimerLog.w(TAG, "shouldSkipPurchaseScreen - Inventory from google is null. Skipping screen");
                isSkipped = true;
                break;
            } else if (!inventory.hasDetails(productId)) {
                PrimerLog.w(TAG, "shouldSkipPurchaseScreen - Inventory does not contain product ID == " + productId + " - Skipping screen");
                isSkipped = true;
                break;
            } else if (purchaseAction.isSkippedWhenPurchased() && inventory.hasPurchase(productId)) {
                PrimerLog.w(TAG, "shouldSkipPurchaseScreen - We have the purchase, but purchase action is configured to skip when purchased. Skipping Screen");
                isSkipped = true;
                break;
            }
        }
        return isSkipped;
    }

    /**
     * When the screen has any purchase action, the purchase result is returned and the permission
     * result is dropped: a permission check saying skip plus purchasable products returns false.
     * With neither kind of action, the result is false.
     */
    public static boolean shouldSkipScreen(Context context, Screen screen, Inventory inventory) {
        //permission checking
        boolean isSkipPermissionCheck = false;

        List<Action> permissionActions = screen.getActionsWithType(ActionType.Permission);
        if (permissionActions.size() > 0) {
            isSkipPermissionCheck = shouldSkipPermissionScreen(context, permissionActions);
        }

        //purchase checking
        List<Action> purchaseActions = screen.getActionsWithType(ActionType.Purchase);
        if (purchaseActions.size() > 0) {
            return shouldSkipPurchaseScreen(purchaseActions, inventory);
        }

        return isSkipPermissionCheck;
    }

    /**
     * The root is only measured and never attached to a window, so image sizes come from the
     * container's current width and height, which are 0 if the container has not been laid out
     * yet.
     */
    public static void warmCacheForScreen(Screen screen, View containerView) {
        //create the root view
        PrimerRootView root;
        try {
            root = ViewParser.createLayoutFromJson(containerView.getContext(), screen.getJsonScreen(), screen.getKey());
            int width = containerView.getWidth();
            int height = containerView.getHeight();

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

            root.measure(widthSpec, heightSpec);
        } catch (Exception e) {
            // Any failure while parsing or measuring stops the warm-up before any image is
            // fetched.
            PrimerLog.e(TAG, "Exception trying to create layout from json - to warm the cache", e);
            return;
        }
        List<PrimerImageView> views = ViewUtils.getAllPrimerImageViewsFromRoot(root);
        PrimerLog.d(TAG, "we have %d image views to warm the cache for ", views.size());
        // One callback is shared by all the views and only logs each fetch outcome.
        ImageLoadedListener imageStatusCallback = new ImageLoadedListener() {
            @Override
            public void onImageLoaded(PrimerImageView imageView, boolean imageFetchResult) {
                PrimerLog.d(TAG, "warmCacheForScreen() - image download from %s, required = %s, success = %s", imageView.getName(), imageView.isRequired(), String.valueOf(imageFetchResult));
            }
        };
        for (PrimerImageView imageView : views) {
            imageView.fetchImage(imageView.getMeasuredWidth(), imageView.getMeasuredHeight(), imageStatusCallback);
        }
    }

}
