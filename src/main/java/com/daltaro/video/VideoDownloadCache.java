/*
 * Maps media assets or URLs to .mp4 files in the app's external cache directory and queues hidden
 * DownloadManager downloads to fill them. While a download is pending, the caller gets the remote
 * URL; once the file exists, the caller gets the local path. getCacheFile derives the file from an
 * id, and each public method checks that file before calling enqueueDownload. enqueueDownload
 * records non-persistent downloads in a static map, so clearCache can delete them later. The
 * DownloadManager is fetched only when the system downloads provider is not disabled; otherwise
 * every enqueue shows a toast and yields -1.
 */
package com.daltaro.video;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.model.Asset;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class VideoDownloadCache
{
    /**
     * Static, so non-persistent files queued by any instance share one map and are cleared
     * together; keys are DownloadManager ids and values are destination files.
     */
    private static android.support.v4.util.ArrayMap<Long, File> cache = new android.support.v4.util.ArrayMap<>();
    /**
     * Stays null when the downloads provider is in any of the three disabled states;
     * enqueueDownload tests it before queuing.
     */
    private DownloadManager downloadManager;
    private Context context;

    public VideoDownloadCache(Context context)
    {
        this.context = context;

        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
        {
            downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }

    /**
     * Deletes only files recorded as non-persistent; persistent downloads never enter the map and
     * stay on disk.
     */
    public static void clearCache()
    {
        // Runs until cache reports empty. Each file obtained from removeAt(0) is deleted only if it
        // exists.
        while (!cache.isEmpty())
        {
            File file = cache.removeAt(0);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Keys the cache on the first asset's id. On a miss it returns the first asset's data as a
     * stream source right away and queues the highest-bitrate mp4 asset into that same file, so a
     * later call returns the local path. An empty list throws from get(0).
     */
    public String getVideoPath(List<Asset> assets, boolean isPersistent)
    {
        File file = getCacheFile(assets.get(0).getId(), context);

        if (file != null && file.exists())
        {
            return file.getAbsolutePath();
        }
        else
        {
            Asset asset = selectBestAsset(assets);
            // With no mp4 asset or no external cache dir, nothing is queued, but the caller still
            // gets a playable URL.
            if (asset != null && file != null)
            {
                enqueueDownload(asset.getData(), file, isPersistent);
            }

            return assets.get(0).getData();
        }
    }

    public String resolveVideoPath(String url, String assetId, boolean isPersistent)
    {
        // Only URLs ending in ".mp4" are cached; for example, "v/clip.mp4" with id "x" maps to
        // <cache>/x.mp4, while any other URL is returned unchanged and nothing is queued.
        if (url.endsWith(".mp4"))
        {
            File file = getCacheFile(assetId, context);

            if (file != null && file.exists())
            {
                return file.getAbsolutePath();
            }

            if (file != null)
            {
                enqueueDownload(url, file, isPersistent);
            }
        }

        return url;
    }

    /**
     * A random UUID name gives every call a fresh file. The path is returned when the url is empty
     * (nothing queued) or the enqueue got an id ≥ 0, so the file may not exist yet; null means no
     * cache dir or a failed enqueue.
     */
    public String cacheVideo(String url, boolean isPersistent) throws IOException
    {
        File file = getCacheFile(UUID.randomUUID().toString(), context);

        if (file != null)
        {
            if (StringUtils.isEmpty(url) || enqueueDownload(url, file, isPersistent) >= 0)
            {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * The pair holds the download id and the path; the id stays -1 when the file already existed
     * and nothing was queued. Returns null when there is no cache dir or the enqueue failed.
     */
    public Pair<Long, String> getCachedVideo(String url, String id, boolean isPersistent) throws IOException
    {
        File file = getCacheFile(id, context);

        if (file == null)
        {
            return null;
        }

        long dmReference = -1;

        if (!file.exists())
        {
            dmReference = enqueueDownload(url, file, isPersistent);

            if (dmReference < 0)
            {
                return null;
            }
        }

        return new Pair<>(dmReference, file.getAbsolutePath());
    }

    /**
     * Returns null when external cache storage is unavailable. Otherwise the name is the id plus
     * ".mp4", e.g. id "42" gives <externalCache>/42.mp4.
     */
    public static File getCacheFile(String id, Context context) throws NullPointerException
    {
        final File storageDir;
        if ((storageDir = context.getExternalCacheDir()) == null)
        {
            return null;
        }

        StringBuilder filename = new StringBuilder();
        filename.append(id);
        filename.append(".mp4");

        return new File(storageDir.getAbsolutePath(), filename.toString());

    }

    /**
     * Returns the DownloadManager id, or -1 without a manager. The download shows no notification,
     * is kept out of the Downloads UI and writes straight to cacheFile.
     */
    @SuppressWarnings("ConstantConditions")
    private long enqueueDownload(String url, File cacheFile, boolean isPersistent)
    {
        final long downloadReference;

        if (downloadManager == null)
        {
            Toast.makeText(context, R.string.please_enable_download_manager, Toast.LENGTH_LONG).show();
            downloadReference = -1;
        }
        else
        {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            request.setTitle(null);
            request.setDestinationUri(Uri.fromFile(cacheFile));
            downloadReference = downloadManager.enqueue(request);

            // Persistent downloads are left out of the map, so clearCache keeps their files.
            if (!isPersistent)
            {
                cache.put(downloadReference, cacheFile);
            }
        }

        return downloadReference;
    }

    /**
     * Picks the video/mp4 asset with the strictly highest bitrate, so ties keep the earlier one;
     * e.g. bitrates 800, 1200, 1200 select the second. Returns null when no asset has that MIME
     * type.
     */
    private Asset selectBestAsset(List<Asset> assets)
    {
        Asset bestAsset = null;

        for (Asset currentAsset : assets)
        {
            String mime = currentAsset.getMimeType();

            if (mime != null && mime.equals("video/mp4"))
            {
                if (bestAsset == null || currentAsset.getBitrate() > bestAsset.getBitrate())
                {
                    bestAsset = currentAsset;
                }
            }
        }

        return bestAsset != null ? bestAsset : null;
    }
}
