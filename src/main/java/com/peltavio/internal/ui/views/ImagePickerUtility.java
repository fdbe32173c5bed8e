package com.peltavio.internal.ui.views;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.peltavio.R;
import com.peltavio.internal.conductor.controller.ControllerInteractionHandler;
import com.peltavio.internal.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and launches camera and gallery pick intents; every result-returning launch uses
 * REQUEST_PROFILE_IMAGE.
 */
public class ImagePickerUtility {
    /**
     * Callers match activity results against this code, so it must stay unique among their request
     * codes.
     */
    public static final int REQUEST_PROFILE_IMAGE = 113;
    public static final String TAG = ImagePickerUtility.class.getSimpleName();

    private static Intent getCaptureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    private static Intent getLaunchCameraIntent() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    private static Intent getPickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Builds a list of Intents which are camera related.
     *
     * @param context the context to use with {@link Context#getPackageManager()}.
     * @param location the {@link Uri} location where the image should be saved.
     */
    List<Intent> buildCameraIntentsList(Context context, Uri location) {
        List<Intent> intents = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        final Intent captureIntent = ImagePickerUtility.getCaptureIntent();
        // Flags of 0 lists every activity that handles image capture; an empty result yields an
        // empty list, not null.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(captureIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Each copy is pinned to one activity so the chooser shows one entry per camera app
            // instead of the generic capture intent.
            Intent intent = new Intent(captureIntent);
            intent.setComponent(
                    new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            intent.setPackage(packageName);
            // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the result
            // data rather than writing to the given location.
            if (location != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, location);
            }

            intents.add(intent);
        }

        return intents;
    }

    /**
     * The gallery pick is the chooser's main target; camera intents are added as extra initial
     * entries, and a null list leaves only the gallery.
     */
    Intent createImageIntentChooser(List<Intent> cameraIntents) {
        final Intent galleryIntent = ImagePickerUtility.getPickIntent();
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        if (cameraIntents != null) {
            // EXTRA_INITIAL_INTENTS expects a Parcelable array, hence the conversion from the
            // list.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        }

        return chooserIntent;
    }

    /**
     * True only below KitKat, the API level where reading external storage began to need its own
     * permission.
     */
    public boolean isExternalStoragePermissionRequired() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * This camera intent is started without a request code, so no picture result comes back to the
     * caller.
     */
    void openCameraApp(ControllerInteractionHandler startActivityDelegate) {
        final Intent cameraIntent = ImagePickerUtility.getLaunchCameraIntent();

        final Intent chooserIntent = Intent.createChooser(cameraIntent, "Select source");

        startActivityDelegate.requestStartActivity(chooserIntent);
    }

    /**
     * Shows a chooser for both camera and gallery Intents.
     *
     * @param context the context used to look up the camera apps.
     * @param location the {@link Uri} location where the image should be saved if the source is camera.
     * @param startActivityDelegate the {@link ControllerInteractionHandler} to use to start the chooser.
     */
    public void showCameraAndGalleryChooser(Context context, Uri location,
                                            ControllerInteractionHandler startActivityDelegate) {
        List<Intent> cameraIntents = buildCameraIntentsList(context, location);
        Intent chooserIntent = createImageIntentChooser(cameraIntents);

        // Start the chooser.
        startActivityDelegate.requestStartActivityForResult(chooserIntent,
                REQUEST_PROFILE_IMAGE);
    }

    /**
     * Shows a source chooser for camera intents.
     *
     * @param context the context used to look up the camera apps.
     * @param startActivityDelegate the {@link ControllerInteractionHandler} to use to start the chooser.
     * @param location the {@link Uri} location where the image should be saved if the source is camera.
     */
    public void showCameraChooser(Context context, ControllerInteractionHandler startActivityDelegate,
                                  Uri location) {
        // The empty base intent gives the chooser no main target, so only the camera intents added
        // below are offered; with no camera apps the chooser has nothing to list.
        final Intent galleryIntent = new Intent();
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        List<Intent> cameraIntents = buildCameraIntentsList(context, location);

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityDelegate.requestStartActivityForResult(chooserIntent,
                REQUEST_PROFILE_IMAGE);
    }

    /**
     * Shows an alert dialog with native default styling.
     *
     * @param context the activity upon which this is being shown.
     * @param startActivityDelegate the {@link ControllerInteractionHandler} used to start chooser conditionally.
     * @param imagePickerClosedListener Receiver of the close event.
     */
    public Dialog showChooseActionDialog(final Context context,
                                         final ControllerInteractionHandler startActivityDelegate,
                                         final ImagePickerClosedListener imagePickerClosedListener) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Cancelable so back or an outside tap fires the cancel listener, which reports the close.
        alertDialogBuilder.setCancelable(true);

        // Build and inflate the layout.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing null as the root means layout params on the inflated root are ignored; the
        // dialog supplies its own container.
        final View v = inflater.inflate(R.layout.primer_image_picker_content_view, null);
        alertDialogBuilder.setView(v);
        alertDialogBuilder.setTitle(R.string.image_picker_dialog_title_message);

        // Find the action buttons.
        final Button actionTakePhotoBtn = (Button) v.findViewById(R.id.button_step1);
        final Button actionSelectPhotoBtn = (Button) v.findViewById(R.id.button_step2);

        // The dialog is created before the listeners are set so the select-photo click can dismiss
        // it.
        final AlertDialog dialog = alertDialogBuilder.create();

        // Set actions for the buttons.
        actionSelectPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerUtility.this.showGalleryChooser(startActivityDelegate);
                // Dismissing is not cancelling, so the closed listener is not notified when the
                // gallery is chosen.
                dialog.dismiss();
            }
        });
        // The dialog stays open after launching the camera, unlike the gallery button.
        actionTakePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraApp(startActivityDelegate);
            }
        });

        // Notifies the listener when the user dismisses the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (imagePickerClosedListener != null) {
                    imagePickerClosedListener.onClose();
                }
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Shows a source chooser for gallery intents.
     *
     * @param startActivityDelegate the {@link ControllerInteractionHandler} to use to start the chooser.
     */
    public void showGalleryChooser(ControllerInteractionHandler startActivityDelegate) {
        final Intent galleryIntent = ImagePickerUtility.getPickIntent();
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        startActivityDelegate.requestStartActivityForResult(chooserIntent,
                REQUEST_PROFILE_IMAGE);
    }

    /**
     * Shows an alert dialog with native default styling.
     *
     * @param activityContext the activity upon which this is being shown.
     * @param controllerInteractionHandler the {@link ControllerInteractionHandler} used to start
     *                                     chooser conditionally.
     * @param imagePickerClosedListener Receiver of the close event.
     * @param cameraLocation the output of the camera if that's the source picked.
     */
    public AlertDialog showNoCameraPermissionActionDialog(
            final Activity activityContext,
            final ControllerInteractionHandler controllerInteractionHandler,
            final ImagePickerClosedListener imagePickerClosedListener,
            final Uri cameraLocation) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);
        alertDialogBuilder.setCancelable(true);

        DialogInterface.OnClickListener dialogInterfaceOnClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of the options array is the camera; every other index is treated
                        // as the gallery, so the array order must match.
                        if (which == 0) {
                            // Open camera.
                            if (!PermissionUtils.checkPermission(activityContext,
                                    permission.CAMERA)) {
                                // Only the permission request is made here; the chooser is not
                                // opened afterwards by this code, so the user must pick again.
                                PermissionUtils.requestCameraPermissionForAndroidM(activityContext);
                            } else {
                                showCameraChooser(activityContext, controllerInteractionHandler,
                                        cameraLocation);
                            }
                        } else {
                            if (!PermissionUtils.checkPermission(activityContext,
                                    permission.READ_EXTERNAL_STORAGE)) {
                                PermissionUtils.requestReadStoragePermissionForAndroidM(
                                        activityContext);
                            } else {
                                showGalleryChooser(controllerInteractionHandler);
                            }
                        }
                    }
                };

        alertDialogBuilder
                .setItems(R.array.image_picker_options_array, dialogInterfaceOnClickListener);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Notifies the listener when the user dismisses the dialog.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (imagePickerClosedListener != null) {
                    imagePickerClosedListener.onClose();
                }
            }
        });

        alertDialog.show();

        return alertDialog;
    }

    public interface ImagePickerClosedListener {
        void onClose();
    }
}
