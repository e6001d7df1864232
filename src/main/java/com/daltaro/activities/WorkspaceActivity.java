/*
 * Runs one media flow from start to finish, picked by the caller through a Flow whose name travels
 * in the Intent. createPage reads that Flow and opens one of three screens: the editor for a file
 * that was handed in, the camera, or the gallery once its permission is granted. The fragments
 * report back through onMediaChosen and onMediaEdited, and the Flow's edit and publish flags
 * decide whether the file goes to the editor, back to the caller, or on to PublishActivity. The
 * three pending-permission fields carry requestThenShow's arguments over to
 * onRequestPermissionsResult. PublishActivity reads the file and kind extras, shows a preview and
 * starts the upload.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.fragments.CameraFragment;
import com.daltaro.fragments.EditImageFragment;
import com.daltaro.fragments.EditVideoFragment;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MediaUpload;
import com.daltaro.net.Requests;
import com.daltaro.support.request.ComposerMediaBuilder;
import com.daltaro.utils.PermissionRequester;

import java.io.File;
import java.util.Locale;

/**
 * The media workspace: take a picture or record a video, or pick one from the device's gallery,
 * then edit it. The result goes back to the caller (data: the file's Uri, also in the "data"
 * extra, and "mimeType"), or on to PublishActivity to be posted.
 */
public class WorkspaceActivity extends BaseActivity
{
    /**
     * Native flows: the capture or pick is returned as it is, without the edit step.
     */
    public enum MediaType
    {
        /**
         * A constant only picks a Flow; all later behaviour comes from that Flow's flags.
         */
        IMAGE_PROFILE(Flow.IMAGE),
        GALLERY_NATIVE(Flow.GALLERY_NATIVE),
        CREATE_IMAGE_NATIVE(Flow.IMAGE_NATIVE),
        CREATE_VIDEO_NATIVE(Flow.VIDEO_NATIVE);

        private final Flow flow;

        MediaType(Flow flow)
        {
            this.flow = flow;
        }
    }

    /**
     * Workspace flows: the picture or video is edited, then returned or published.
     */
    public enum MediaType2
    {
        /**
         * IMAGE and IMAGE_PROFILE share Flow.IMAGE, so once started they behave the same.
         */
        IMAGE(Flow.IMAGE),
        IMAGE_PROFILE(Flow.IMAGE),
        IMAGE_PUBLISH(Flow.IMAGE_PUBLISH),
        GIF_PUBLISH(Flow.GIF_PUBLISH),
        VIDEO_PUBLISH(Flow.VIDEO_PUBLISH),
        IMAGE_EXTERNAL_PUBLISH(Flow.IMAGE_EXTERNAL_PUBLISH),
        VIDEO_EXTERNAL_PUBLISH(Flow.VIDEO_EXTERNAL_PUBLISH);

        private final Flow flow;

        MediaType2(Flow flow)
        {
            this.flow = flow;
        }
    }

    /**
     * What a flow starts from, which media it takes, and how it ends.
     */
    enum Flow
    {
        //            camera  video  both   edit   publish gif
        IMAGE(true, false, false, true, false, false),
        IMAGE_NATIVE(true, false, false, false, false, false),
        /**
         * As a worked row, VIDEO_NATIVE has camera and video true and edit false, so the camera
         * records and onMediaChosen returns the file at once. GALLERY_NATIVE has camera false and
         * "both" true, so it opens a gallery listing images and videos.
         */
        VIDEO_NATIVE(true, true, false, false, false, false),
        GALLERY_NATIVE(false, false, true, false, false, false),
        IMAGE_PUBLISH(true, false, false, true, true, false),
        GIF_PUBLISH(true, true, false, true, true, true),
        VIDEO_PUBLISH(true, true, false, true, true, false),
        /**
         * These two rows have camera false, so without EXTRA_FILE createPage falls through to the
         * gallery.
         */
        IMAGE_EXTERNAL_PUBLISH(false, false, false, true, true, false),
        VIDEO_EXTERNAL_PUBLISH(false, true, false, true, true, false);

        /**
         * camera picks the first screen. video picks recording and the video editor.
         * imagesAndVideos widens the gallery. edit sends picked media to the editor. publish sends
         * edited media to PublishActivity. gif makes the published kind gif.
         */
        final boolean camera;
        final boolean video;
        final boolean imagesAndVideos;
        final boolean edit;
        final boolean publish;
        final boolean gif;

        Flow(boolean camera, boolean video, boolean imagesAndVideos, boolean edit, boolean publish, boolean gif)
        {
            this.camera = camera;
            this.video = video;
            this.imagesAndVideos = imagesAndVideos;
            this.edit = edit;
            this.publish = publish;
            this.gif = gif;
        }
    }

    /**
     * EXTRA_FLOW holds Flow.name() and is read back with Flow.valueOf, which throws if the extra
     * is missing or names no constant.
     */
    private static final String EXTRA_FLOW = "workspace_flow";
    private static final String EXTRA_FILE = "workspace_file";
    private static final String TAG_CAMERA = "workspace_camera";
    private static final String TAG_GALLERY = "workspace_gallery";
    private static final String TAG_EDIT = "workspace_edit";

    /**
     * Set in createPage from the Intent on every creation, including after a restart, and read by
     * every later callback.
     */
    private Flow flow;
    /**
     * The permission asked for last, and what to show once it is granted.
     */
    private PermissionRequester pendingPermission;
    /**
     * With pendingPermission, these remember requestThenShow's arguments, so a grant reported
     * later shows the same screen.
     */
    private PermissionRequester.Permission pendingPermissionType;
    private boolean pendingGalleryOnBackStack;

    /**
     * The starters all build the same Intent through newIntent. They differ only in who launches
     * it and which enum they accept.
     */
    public static void start(Activity activity, int requestCode, MediaType2 type)
    {
        activity.startActivityForResult(newIntent(activity, type.flow), requestCode);
    }

    public static void startForResult(Activity activity, int requestCode, MediaType type)
    {
        activity.startActivityForResult(newIntent(activity, type.flow), requestCode);
    }

    /**
     * Launching through the fragment delivers the result to that fragment, while the Intent's
     * context is its activity.
     */
    public static void startForResult(android.support.v4.app.Fragment fragment, int requestCode, MediaType type)
    {
        fragment.startActivityForResult(newIntent(fragment.getActivity(), type.flow), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, MediaType2 type)
    {
        fragment.startActivityForResult(newIntent(fragment.getActivity(), type.flow), requestCode);
    }

    /**
     * Publish flow that starts from the camera.
     */
    public static void startPublish(Activity activity, int requestCode, MediaType2 type)
    {
        activity.startActivityForResult(newIntent(activity, type.flow), requestCode);
    }

    /**
     * Publish flow for a file handed in from outside, e.g. shared by another app.
     */
    public static void startPublish(Context context, File file, MediaType2 type, int flags)
    {
        // With EXTRA_FILE set, createPage skips camera and gallery and opens the editor straight
        // away. No result is requested. A caller that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK in flags.
        Intent intent = newIntent(context, type.flow);
        intent.putExtra(EXTRA_FILE, file.getAbsolutePath());
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context, Flow flow)
    {
        Intent intent = new Intent(context, WorkspaceActivity.class);
        intent.putExtra(EXTRA_FLOW, flow.name());
        return intent;
    }

    /**
     * A new, empty file in the app's workspace folder, e.g. "IMG_1700000000000.jpg". The folder
     * is not named "cache", so a video there is not taken for a downloaded gif.
     */
    public static File newMediaFile(Context context, String prefix, String extension)
    {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files folder is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null)
        {
            root = context.getFilesDir();
        }
        File folder = new File(root, "workspace");
        // The mkdirs result is ignored; it is false when the folder already exists.
        folder.mkdirs();
        return new File(folder, prefix + System.currentTimeMillis() + "." + extension);
    }

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_workspace);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        flow = Flow.valueOf(getIntent().getStringExtra(EXTRA_FLOW));

        // After a restart the fragment manager brings back the screen that was showing.
        if (savedInstanceState == null)
        {
            // A handed-in file skips any permission request. onBackStack is false because the
            // editor is the first screen here.
            String path = getIntent().getStringExtra(EXTRA_FILE);
            if (path != null)
            {
                // flow.video picks the editor, e.g. VIDEO_EXTERNAL_PUBLISH opens
                // EditVideoFragment.
                showEditor(new File(path), flow.video, false);
            }
            else if (flow.camera)
            {
                requestThenShow(PermissionRequester.Permission.CAMERA, false);
            }
            else
            {
                requestThenShow(PermissionRequester.Permission.GALLERY, false);
            }
        }
    }

    /**
     * Called by the camera's gallery button.
     */
    public void openGallery()
    {
        // True puts the gallery on the back stack above the camera that opened it.
        requestThenShow(PermissionRequester.Permission.GALLERY, true);
    }

    /**
     * A picture or video was taken or picked.
     */
    public void onMediaChosen(File file, boolean video)
    {
        // For example, GALLERY_NATIVE (edit false) returns the pick to the caller, while
        // IMAGE_PUBLISH opens the image editor on the back stack.
        if (flow.edit)
        {
            showEditor(file, video, true);
        }
        else
        {
            finishWithMedia(file, video);
        }
    }

    /**
     * The editor saved its result.
     */
    public void onMediaEdited(File file, boolean video)
    {
        if (flow.publish)
        {
            Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra(PublishActivity.EXTRA_FILE, file.getAbsolutePath());
            // gif is checked before video, so GIF_PUBLISH sends KIND_GIF even though its camera
            // records video.
            intent.putExtra(PublishActivity.EXTRA_KIND,
                    flow.gif ? PublishActivity.KIND_GIF : video ? PublishActivity.KIND_VIDEO : PublishActivity.KIND_IMAGE);
            // The publish screen answers the caller in place of the workspace.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // Finishing here takes the workspace off the stack, so PublishActivity's result and
            // its leave() go straight to the original caller.
            finish();
        }
        else
        {
            finishWithMedia(file, video);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The type's request code must match, so results for other requests are ignored.
        // handleResult decides whether the permission counts as granted.
        if (pendingPermission != null && requestCode == pendingPermissionType.requestCode
                && pendingPermission.handleResult(this, requestCode, grantResults))
        {
            showFor(pendingPermissionType, pendingGalleryOnBackStack);
        }
    }

    private void requestThenShow(PermissionRequester.Permission permission, boolean galleryOnBackStack)
    {
        // These are set before asking, because the grant may arrive later in
        // onRequestPermissionsResult, which reads them.
        pendingPermissionType = permission;
        pendingGalleryOnBackStack = galleryOnBackStack;
        pendingPermission = new PermissionRequester(permission,
                getString(R.string.permissions_editImage_denied_dialog),
                getString(R.string.permissions_gallery_never_ask_dialog),
                this);

        // Otherwise the screen shows once onRequestPermissionsResult reports the grant.
        if (pendingPermission.requestPermissions(this))
        {
            showFor(permission, galleryOnBackStack);
        }
    }

    private void showFor(PermissionRequester.Permission permission, boolean galleryOnBackStack)
    {
        if (permission == PermissionRequester.Permission.CAMERA)
        {
            // The second argument is CameraFragment's allowGallery, so only flows with edit true
            // show its gallery button; IMAGE_NATIVE hides it.
            replaceFragment(CameraFragment.newInstance(flow.video, flow.edit), TAG_CAMERA);
        }
        else
        {
            // Worked cases: GALLERY_NATIVE gives images and videos; VIDEO_PUBLISH gives videos
            // only; IMAGE gives images only.
            boolean images = flow.imagesAndVideos || !flow.video;
            boolean videos = flow.imagesAndVideos || flow.video;
            replaceFragment(GalleryFragment.newInstance(images, videos), TAG_GALLERY, galleryOnBackStack);
        }
    }

    private void showEditor(File file, boolean video, boolean onBackStack)
    {
        Fragment editor = video ? EditVideoFragment.newInstance(file) : EditImageFragment.newInstance(file);
        replaceFragment(editor, TAG_EDIT, onBackStack);
    }

    private void finishWithMedia(File file, boolean video)
    {
        // The caller gets a file Uri twice, as the Intent data and as the "data" extra, plus the
        // mime type.
        Uri uri = Uri.fromFile(file);
        Intent data = new Intent();
        data.setData(uri);
        data.putExtra("data", uri);
        data.putExtra("mimeType", mimeTypeOf(file, video));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The type by the file's extension, e.g. "image/gif", else "video/mp4" or "image/jpeg".
     */
    static String mimeTypeOf(File file, boolean video)
    {
        // For example, "IMG_1700000000000.jpg" yields "jpg", and "clip.GIF" is lowercased to "gif"
        // before the lookup.
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        // type is null when the name has no dot or MimeTypeMap does not know the extension; the
        // flag then chooses the fallback.
        if (type == null)
        {
            type = video ? "video/mp4" : "image/jpeg";
        }
        return type;
    }

    /**
     * Posts the edited picture or video: the user adds a caption and publishes it to the main
     * forum. A failed upload leaves a notification that retries it. Opened from a share (as the
     * task's first screen), it goes on to the home screen afterwards.
     */
    public static class PublishActivity extends BaseActivity
    {
        /**
         * Set by onMediaEdited. kind is one of the three KIND_ values.
         */
        static final String EXTRA_FILE = "publish_file";
        static final String EXTRA_KIND = "publish_kind";
        static final String KIND_IMAGE = "image";
        static final String KIND_VIDEO = "video";
        static final String KIND_GIF = "gif";

        private File file;
        private String kind;
        private EditText caption;

        @Override
        protected void createPage(Bundle savedInstanceState)
        {
            setContentView(R.layout.activity_publish);

            // A missing EXTRA_FILE gives a null path, and new File(null) throws.
            file = new File(getIntent().getStringExtra(EXTRA_FILE));
            kind = getIntent().getStringExtra(EXTRA_KIND);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });

            caption = (EditText) findViewById(R.id.publish_caption);

            ImageView preview = (ImageView) findViewById(R.id.publish_preview);
            // Only KIND_IMAGE decodes the file as a picture. Gif and video kinds both take a video
            // thumbnail.
            Bitmap thumbnail = KIND_IMAGE.equals(kind)
                    ? EditImageFragment.decodeSampled(file, 1024)
                    : ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            // A thumbnail is null when the file can't be decoded; the preview then keeps what the
            // layout shows.
            if (thumbnail != null)
            {
                preview.setImageBitmap(thumbnail);
            }

            Button publish = (Button) findViewById(R.id.publish_button);
            publish.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    publish();
                }
            });
        }

        private void publish()
        {
            MediaUpload upload = new MediaUpload();
            // The caption is trimmed, so whitespace alone becomes an empty name.
            upload.setName(caption.getText().toString().trim());
            upload.setMediaData(file.getAbsolutePath());
            upload.setShouldUploadFile(true);
            upload.setIsGifStyle(KIND_GIF.equals(kind));

            // The tag is the file name, e.g. "VID_1700000000000.mp4".
            String tag = file.getName();
            // null goes as the last argument. The screen toasts and leaves as soon as this call
            // returns, without looking at how the upload ends.
            Requests.uploadComposerMedia(
                    new ComposerMediaBuilder().setTagName(tag).setMedia(upload).setUploadType(0),
                    upload,
                    ComponentFacade.getNetworkResources().getMediaCreationURL(),
                    null);
            Toast.makeText(this, R.string.publish_uploading, Toast.LENGTH_SHORT).show();

            // Thanks to FLAG_ACTIVITY_FORWARD_RESULT, this RESULT_OK reaches whoever started the
            // workspace.
            setResult(RESULT_OK);
            leave();
        }

        @Override
        public void onBackPressed()
        {
            // Back also goes through leave(), without setting a result, so the caller gets the
            // default RESULT_CANCELED.
            leave();
        }

        private void leave()
        {
            // A screen opened from a share is the task's root. Finishing it alone would close the
            // task, so the scaffold's handler activity is started first.
            if (isTaskRoot())
            {
                startActivity(new Intent(this, model.getInitData().getScaffold().getHandler()));
            }
            finish();
        }
    }
}
