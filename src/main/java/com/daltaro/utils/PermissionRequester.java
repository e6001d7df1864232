package com.daltaro.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Requests a {@link Permission} from an activity or fragment and reports denials to a {@link PermissionCallback}.
 * {@link #PermissionRequester(Permission, String, String, Activity)} uses a callback that shows dialogs.
 * <p>
 * Call one of the requestPermissions methods; when it returns false, pass the results of
 * onRequestPermissionsResult() to the matching handleResult method.
 * </p>
 */
public class PermissionRequester
{
    private Permission permission;
    private PermissionCallback callback;

    /**
     * Both arguments are required; a null throws IllegalArgumentException.
     */
    public PermissionRequester(Permission permission, PermissionCallback callback)
    {
        if (permission == null)
            throw new IllegalArgumentException("Permission may not be null");
        this.permission = permission;

        if (callback == null)
            throw new IllegalArgumentException("PermissionsResultsCallback may not be null");
        this.callback = callback;
    }

    /**
     * This version of the {@link #PermissionRequester(Permission, PermissionCallback)} constructor shows
     * a standard dialog once the permission is denied or permanently denied.
     *
     * @param permission       the target permission to request
     * @param deniedMessage    the message to display in a dialog when the user denies the permission
     * @param rationaleMessage the message to display in a dialog when the user permanently denies the permission
     * @param activity         the activity being used
     */
    public PermissionRequester(Permission permission, String deniedMessage, String rationaleMessage, Activity activity)
    {
        if (permission == null)
            throw new IllegalArgumentException("Permission may not be null");

        this.permission = permission;

        // activity and the messages are not checked; they are used only when a dialog is shown.
        this.callback = new DialogPermissionCallback(activity, deniedMessage, rationaleMessage);
    }

    /**
     * See {@link PermissionRequester#requestPermissions(Activity)}
     */
    public boolean requestPermissions(Fragment fragment)
    {
        // Only permissions not yet granted are requested, so the results later passed to
        // handleResult cover just those.
        List<String> needs = getDeniedPermissions(fragment.getActivity());
        boolean alreadyGranted = StringUtils.isEmpty(needs);
        if (alreadyGranted)
            return true;
        else
        {
            //Request permissions but do not wait for the result
            fragment.requestPermissions(needs.toArray(new String[needs.size()]), permission.requestCode);
            // false means a system prompt is pending; its outcome arrives in
            // onRequestPermissionsResult under permission.requestCode.
            return false;
        }
    }

    /**
     * Variant for framework fragments, routed through FragmentCompat.
     */
    @Deprecated
    public boolean requestPermissions(android.app.Fragment fragment)
    {
        List<String> needs = getDeniedPermissions(fragment.getActivity());
        boolean alreadyGranted = StringUtils.isEmpty(needs);
        if (alreadyGranted)
            return true;
        else
        {
            //Request permissions but do not wait for the result
            FragmentCompat.requestPermissions(fragment,
                    needs.toArray(new String[needs.size()]),
                    permission.requestCode);
            return false;
        }
    }

    /**
     * See {@link PermissionRequester#handleResult(Activity, int, int[])}
     *
     * @param activity The Activity that is requesting the permissions
     * @return true if you already have the permission and can move on.
     * If false the missing permissions are requested and the result has to be passed to handleResult.
     */
    public boolean requestPermissions(Activity activity)
    {
        List<String> needs = getDeniedPermissions(activity);
        boolean alreadyGranted = StringUtils.isEmpty(needs);
        if (alreadyGranted)
            return true;
        else
        {
            //Request permissions but do not wait for the result
            ActivityCompat.requestPermissions(activity,
                    needs.toArray(new String[needs.size()]),
                    permission.requestCode);
            return false;
        }
    }

    /**
     * Use this method when the request permissions dialog returns.
     * It calls onDenied or onNeverAskAgain if the permission is denied.
     *
     * @param fragment    The Fragment that is handling its permissions
     * @param requestCode The int that Android passes to the callback with the request permissions dialog.
     * @param results     The int[] PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     * @return true if all permissions were granted
     */
    public boolean handleResult(Fragment fragment, int requestCode, int[] results)
    {
        boolean granted;

        granted = allGranted(requestCode, results);
        if (granted)
        {
            return true;
        }
        // The first permission that is still not granted decides between onDenied and
        // onNeverAskAgain. When no rationale is offered for it, onNeverAskAgain is
        // called.
        if (fragment.shouldShowRequestPermissionRationale(firstDeniedPermission(fragment.getActivity())))
        {
            // A rationale should be shown for the first requested permission.
            callback.onDenied();
        }
        else
        {
            callback.onNeverAskAgain();
        }

        return false;
    }

    /**
     * Use this method when the request permissions dialog returns.
     * It calls onDenied or onNeverAskAgain if the permission is denied.
     *
     * @param fragment    The Fragment that is handling its permissions
     * @param requestCode The int that Android passes to the callback with the request permissions dialog.
     * @param results     The int[] PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     * @return true if all permissions were granted
     */
    @Deprecated
    public boolean handleResult(android.app.Fragment fragment, int requestCode, int[] results)
    {
        boolean granted;

        granted = allGranted(requestCode, results);
        if (granted)
        {
            return true;
        }
        if (FragmentCompat.shouldShowRequestPermissionRationale(fragment, firstDeniedPermission(fragment.getActivity())))
        {
            // A rationale should be shown for the first requested permission.
            callback.onDenied();
        }
        else
        {
            callback.onNeverAskAgain();
        }

        return false;
    }

    /**
     * Use this method when the request permissions dialog returns.
     * It calls onDenied or onNeverAskAgain if the permission is denied.
     *
     * @param activity    The Activity that is handling its permissions
     * @param requestCode The int that Android passes to the callback with the request permissions dialog.
     * @param results     The int[] PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     * @return true if all permissions were granted
     */
    public boolean handleResult(Activity activity, int requestCode, int[] results)
    {
        boolean granted;

        granted = allGranted(requestCode, results);
        if (granted)
        {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, firstDeniedPermission(activity)))
        {
            // A rationale should be shown for the first requested permission.
            callback.onDenied();
        }
        else
        {
            callback.onNeverAskAgain();
        }

        return false;
    }

    //    Helper Methods
    private String firstDeniedPermission(Context context)
    {
        List<String> denied = getDeniedPermissions(context);
        return denied.isEmpty() ? permission.manifestPermissions[0] : denied.get(0);
    }

    private List<String> getDeniedPermissions(Context context)
    {
        List<String> ret;
        // A Permission with no manifest permissions yields an empty list, so requestPermissions
        // returns true without prompting.
        if (permission.manifestPermissions == null || permission.manifestPermissions.length == 0)
        {
            ret = Collections.emptyList();
        }
        else
        {
            ret = new ArrayList<>(permission.manifestPermissions.length);
            for (int i = 0; i < permission.manifestPermissions.length; i++)
            {
                String perm = permission.manifestPermissions[i];
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                {
                    ret.add(perm);
                }
            }
        }
        return ret;
    }

    /**
     * Check that every permission has been granted.
     *
     * @param requestCode The request code.
     * @param results     The permission results.
     * @return True if the permissions were granted.
     */
    private boolean allGranted(int requestCode, int[] results)
    {
        // A mismatch throws instead of returning false, so callers must check the code before
        // calling handleResult.
        if (requestCode != this.permission.requestCode)
        {
            throw new IllegalArgumentException(
                    "Request code mismatch - please ensure that you are passing the requestCode "
                            + "returned to you from onRequestPermissionsResult()");
        }
        // An empty results array means the request was cancelled, so nothing counts as granted.
        if (results.length == 0)
        {
            return false;
        }
        for (int grantResult : results)
        {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A callback class to know if the permission has been Denied or if the the user chose Never Ask Again
     */
    public interface PermissionCallback
    {
        void onDenied();

        void onNeverAskAgain();
    }

    /**
     * A Permission holds one or more manifest permissions that are requested together under one request code.
     */
    public static class Permission
    {
        public final String permissionName;
        public final String[] manifestPermissions;
        public final int requestCode;

        /**
         * The constructor is private, so the constants below are the only Permissions.
         */
        private Permission(String permissionName, String[] manifestPermission, int requestCode)
        {
            this.permissionName = permissionName;
            this.manifestPermissions = manifestPermission;
            this.requestCode = requestCode;
        }

        /**
         * Each Permission has its own request code, 9600 to 9604, which allGranted uses to match a
         * result to its request.
         */
        public static final Permission GALLERY = new Permission("gallery_permission", new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 9600);

        /**
         * Camera and audio are requested together; handleResult returns true only if both are
         * granted.
         */
        public static final Permission CAMERA = new Permission("camera_permission", new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
        }, 9601);

        public static final Permission CONTACTS = new Permission("contacts_permission", new String[]{
                Manifest.permission.READ_CONTACTS
        }, 9602);

        public static final Permission LOCATION = new Permission("location_permission", new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
        }, 9603);

        public static final Permission WRITE = new Permission("write_permission", new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 9604);
    }

    /**
     * Inner, not static, so the retry button can call the enclosing requestPermissions.
     */
    class DialogPermissionCallback implements PermissionCallback
    {
        Activity activity;
        String deniedMessage;
        String rationaleMessage;

        public DialogPermissionCallback(Activity activityContext, String deniedMessage, String rationaleMessage)
        {
            this.activity = activityContext;
            this.deniedMessage = deniedMessage;
            this.rationaleMessage = rationaleMessage;
        }

        @Override
        public void onDenied()
        {
            StringUtils.d("onDenied");
            // Not cancelable, so back or an outside touch does not close it; the user must choose
            // retry or cancel.
            new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.permission_denied)
                    .setMessage(deniedMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {

                        // if you click the positive button then it requests the permissions again
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            // Retries through the activity, so the new result reaches that
                            // activity's onRequestPermissionsResult even if the first request came
                            // from a fragment; the returned boolean is ignored.
                            requestPermissions(activity);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        @Override
        public void onNeverAskAgain()
        {
            // Without a rationale message, onNeverAskAgain shows nothing.
            if (TextUtils.isEmpty(rationaleMessage))
                return;

            new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.permission_denied)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
