/*
 * Shows a live camera preview on a SurfaceView and saves either a JPEG or an MP4 into a new
 * workspace file, which it then hands to WorkspaceActivity.onMediaChosen. The camera opens in
 * onResume and is released in onPause. The preview starts only once the camera and the surface
 * both exist and no recording runs, so openCamera and the surface callbacks each call
 * startPreview, and whichever comes last succeeds. A recording borrows the camera through unlock
 * and MediaRecorder, and discardRecorder locks it back. The recorder and capturing fields block
 * switching and re-triggering while a capture is under way.
 */
package com.daltaro.fragments;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.WorkspaceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The workspace camera: a live preview, and a button that takes a picture or starts and stops a
 * video. The result is handed to the WorkspaceActivity. The open camera is kept in sCamera, so the
 * app's crash handler can release it.
 */
public class CameraFragment extends AbstractFragment implements SurfaceHolder.Callback
{
    /**
     * The camera this screen holds open, or null. Released when the screen pauses.
     */
    public static Camera sCamera;

    private static final String ARG_VIDEO = "video";
    private static final String ARG_GALLERY = "gallery";

    /**
     * Index of the camera in use; 0 is the first one. The switch button cycles it.
     */
    private int cameraId = 0;
    private boolean video;
    private SurfaceHolder surfaceHolder;
    private Button captureButton;
    private TextView message;
    /**
     * Non-null from the start of startRecording until discardRecorder, so it doubles as the
     * "recording" flag checked by the buttons and startPreview.
     */
    private MediaRecorder recorder;
    private File recordingFile;
    /**
     * True from takePicture until the JPEG callback, a failure, or releaseCamera.
     */
    private boolean capturing;

    public static CameraFragment newInstance(boolean video, boolean allowGallery)
    {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_VIDEO, video);
        args.putBoolean(ARG_GALLERY, allowGallery);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        video = getArguments().getBoolean(ARG_VIDEO);
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        SurfaceView preview = (SurfaceView) view.findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);

        message = (TextView) view.findViewById(R.id.camera_message);

        captureButton = (Button) view.findViewById(R.id.camera_capture);
        captureButton.setText(video ? R.string.workspace_record : R.string.workspace_capture);
        captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In photo mode each tap takes a picture. In video mode a tap starts recording
                // when none runs and stops it otherwise.
                if (!video)
                {
                    takePicture();
                }
                else if (recorder == null)
                {
                    startRecording();
                }
                else
                {
                    stopRecording(true);
                }
            }
        });

        View switchButton = view.findViewById(R.id.camera_switch);
        switchButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (recorder == null && !capturing)
                {
                    // With two cameras this goes 0, 1, 0. The release must come first, because
                    // openCamera returns early while sCamera is set.
                    cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
                    releaseCamera();
                    openCamera();
                }
            }
        });

        View galleryButton = view.findViewById(R.id.camera_gallery);
        // WorkspaceActivity passes flow.edit as this flag.
        galleryButton.setVisibility(getArguments().getBoolean(ARG_GALLERY) ? View.VISIBLE : View.GONE);
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (recorder == null)
                {
                    ((WorkspaceActivity) getActivity()).openGallery();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the release in onPause, so the camera is held only while this screen is in
        // front.
        openCamera();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A recording cut short by leaving the screen is dropped.
        stopRecording(false);
        // The recording is stopped before the release, because the recorder is still using the
        // camera.
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceHolder = holder;
        // This may arrive before or after openCamera; startPreview does nothing until both are
        // ready.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Clearing the holder makes later startPreview calls return until a new surface arrives.
        surfaceHolder = null;
        if (sCamera != null)
        {
            sCamera.stopPreview();
        }
    }

    private void openCamera()
    {
        // No view means message and captureButton don't exist yet, so the open waits for onResume
        // after createView.
        if (sCamera != null || getView() == null)
        {
            return;
        }
        try
        {
            // A device without a camera has nothing to open.
            sCamera = Camera.getNumberOfCameras() > cameraId ? Camera.open(cameraId) : null;
        }
        catch (RuntimeException e)
        {
            // Camera.open throws when the camera is busy or cannot be reached; that is treated
            // like having no camera.
            sCamera = null;
        }

        if (sCamera == null)
        {
            message.setText(R.string.workspace_camera_unavailable);
            message.setVisibility(View.VISIBLE);
            captureButton.setEnabled(false);
            return;
        }

        message.setVisibility(View.GONE);
        captureButton.setEnabled(true);
        // This rotation applies to the preview only. Pictures and videos get their own rotation in
        // takePicture and startRecording.
        sCamera.setDisplayOrientation(getCameraRotation(true));
        startPreview();
    }

    private void startPreview()
    {
        // While recording, the recorder drives the preview, so it is left alone.
        if (sCamera == null || surfaceHolder == null || recorder != null)
        {
            return;
        }
        try
        {
            // The preview is stopped first, so a second call, such as surfaceChanged after
            // surfaceCreated, restarts it on the current surface.
            sCamera.stopPreview();
            sCamera.setPreviewDisplay(surfaceHolder);
            sCamera.startPreview();
        }
        catch (IOException | RuntimeException e)
        {
            message.setText(R.string.workspace_camera_unavailable);
            message.setVisibility(View.VISIBLE);
        }
    }

    private void releaseCamera()
    {
        if (sCamera != null)
        {
            sCamera.stopPreview();
            sCamera.release();
            sCamera = null;
            capturing = false;
        }
    }

    /**
     * Degrees to turn the camera image so it shows upright: for the preview (mirrored on a front
     * camera) or for the saved picture or video.
     */
    private int getCameraRotation(boolean forDisplay)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees;
        // Turns the screen's rotation constant into degrees.
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // Worked case: a front camera with orientation 270 and a screen at 90 saves at
            // (270+90)%360=0 and displays at (360-0)%360=0. A back camera with orientation 90 and
            // a screen at 0 gives (90-0+360)%360=90.
            return forDisplay ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void takePicture()
    {
        if (sCamera == null || capturing)
        {
            return;
        }
        // Set before the call, so a second tap is ignored until the callback runs.
        capturing = true;
        try
        {
            Camera.Parameters parameters = sCamera.getParameters();
            // The rotation is set just before each shot so the JPEG matches the current screen
            // rotation.
            parameters.setRotation(getCameraRotation(false));
            sCamera.setParameters(parameters);
            sCamera.takePicture(null, null, new Camera.PictureCallback()
            {
                @Override
                public void onPictureTaken(byte[] data, Camera camera)
                {
                    capturing = false;
                    onJpegTaken(data);
                }
            });
        }
        catch (RuntimeException e)
        {
            capturing = false;
            showFailure(R.string.workspace_capture_failed);
        }
    }

    private void onJpegTaken(byte[] data)
    {
        // The fragment may be detached by the time the callback arrives; the picture is then
        // dropped.
        if (getActivity() == null)
        {
            return;
        }
        if (data == null || data.length == 0)
        {
            showFailure(R.string.workspace_capture_failed);
            // takePicture leaves the preview stopped, so it is restarted here and after a write
            // failure.
            startPreview();
            return;
        }

        File file = WorkspaceActivity.newMediaFile(getActivity(), "IMG_", "jpg");
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // The partly written file is removed so no broken JPEG stays in the workspace folder.
            file.delete();
            showFailure(R.string.workspace_capture_failed);
            startPreview();
            return;
        }

        ((WorkspaceActivity) getActivity()).onMediaChosen(file, false);
    }

    private void startRecording()
    {
        if (sCamera == null)
        {
            return;
        }

        // The file is named before the recorder is set up, and it is deleted on any failure below.
        recordingFile = WorkspaceActivity.newMediaFile(getActivity(), "VID_", "mp4");
        recorder = new MediaRecorder();
        try
        {
            // unlock hands the camera to MediaRecorder. The setters follow MediaRecorder's
            // required order: sources, then output format, then encoders and output, then prepare
            // and start.
            sCamera.unlock();
            recorder.setCamera(sCamera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(getCameraRotation(false));
            recorder.setOutputFile(recordingFile.getAbsolutePath());
            if (surfaceHolder != null)
            {
                recorder.setPreviewDisplay(surfaceHolder.getSurface());
            }
            recorder.prepare();
            recorder.start();
            captureButton.setText(R.string.workspace_stop);
        }
        catch (IOException | RuntimeException e)
        {
            // discardRecorder also locks the camera back, so the preview and photos still work
            // after a failed start.
            discardRecorder();
            recordingFile.delete();
            showFailure(R.string.workspace_record_failed);
        }
    }

    /**
     * Stops a running recording. When kept, a video with content goes to the workspace.
     */
    private void stopRecording(boolean keep)
    {
        if (recorder == null)
        {
            return;
        }

        boolean recorded;
        try
        {
            recorder.stop();
            recorded = true;
        }
        catch (RuntimeException e)
        {
            // stop() fails when nothing was recorded.
            recorded = false;
        }
        discardRecorder();
        captureButton.setText(R.string.workspace_record);

        // The file is kept only when it was asked for, stop succeeded and the file has bytes.
        // onPause passes false, so there the file is deleted without a message.
        if (keep && recorded && recordingFile.length() > 0)
        {
            ((WorkspaceActivity) getActivity()).onMediaChosen(recordingFile, true);
            return;
        }

        recordingFile.delete();
        if (keep)
        {
            showFailure(R.string.workspace_record_failed);
        }
        // This works now because discardRecorder has already set recorder to null, which
        // startPreview checks.
        startPreview();
    }

    private void discardRecorder()
    {
        // The recorder is reset and released, then the camera is locked back for this app's own
        // use.
        recorder.reset();
        recorder.release();
        recorder = null;
        if (sCamera != null)
        {
            sCamera.lock();
        }
    }

    private void showFailure(int messageId)
    {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }
}
