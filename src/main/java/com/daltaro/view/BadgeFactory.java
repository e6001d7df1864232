package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.FanLoyalty;
import com.sileria.android.Tools;

/**
 * Builds the hexagon badge that overlaps an avatar and the level label shown on top of it. Both
 * are added to the avatar's RelativeLayout.
 */
public class BadgeFactory
{
    private static final int badgeSize = UIFactory.badgeInset;
    private static final int cornerRadius = UIFactory.badgeInset;;
    private static final float dotRadius = UIFactory.badgeDotRadius;
    private Context context;

    /**
     * Width of a point-up hexagon with side `unit`. For example, unit 34.64 gives about 60,
     * truncated.
     */
    private static int sqrt3ToInt(double unit)
    {
        return (int) (unit * Math.sqrt(3));
    }

    /**
     * Height of a point-up hexagon with side `unit`. For example, unit 34.64 gives 69.
     */
    private static int doubleToInt(double unit)
    {
        return (int) (unit * 2);
    }

    /**
     * Side length of a hexagon whose width equals `radius`. For example, radius 60 gives 34.64.
     */
    private static double divideBySqrt3(double radius)
    {
        return radius / Math.sqrt(3);
    }

    public BadgeFactory(Context context)
    {
        this.context = context;
    }

    /**
     * Adds the hexagon badge icon to the {@link RelativeLayout}. The badge is aligned to the top and right of the
     * avatar and shifted left by half its width, so it overlaps the avatar's edge. Its size is derived from the
     * avatar width.
     *
     * @param layout The layout the view is getting added to.
     * @param avatarWidth The avatar's width.
     * @param showProgress True to draw the progress outline of the badge.
     * @param isMax True to draw the full outline regardless of the progress.
     * @param loyalty The {@link FanLoyalty} object, cannot be null if showProgress is true;
     *
     * @return an {@link ImageView}
     */
    public static ImageView addBadge(RelativeLayout layout, double avatarWidth, boolean showProgress, boolean isMax,
                                     FanLoyalty loyalty)
    {
        // The progress outline reads loyalty.getProgress() in onDraw, so it needs a loyalty
        // object.
        if(showProgress && loyalty == null)
        {
            throw new IllegalArgumentException("a non-null loyalty obj is needed for progress percentage!");
        }

        // Example: avatarWidth 120 gives radius 60, unit 34.64 and a badge of about 60 x 69. A
        // width that truncates to 0 makes Bitmap.createBitmap throw in onDraw.
        double radius = avatarWidth / 2;
        double unit = divideBySqrt3(radius);
        int rectWidth = sqrt3ToInt(unit);
        int rectHeight = doubleToInt(unit);

        ImageView badgeView = new HexBadgeView(layout.getContext(), rectWidth, rectHeight, unit, showProgress, loyalty,
                isMax);
        // addLevelLabel aligns its label to this id, so the badge must be in the same layout.
        badgeView.setId(R.id.badge);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rectWidth, rectHeight);

        params.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);

        // A negative left margin of half the badge width centers the badge on the avatar's right
        // edge. The top margin of one radius moves it down by half the avatar width.
        int xPosition = (int) ((-rectWidth) / 2.0);
        int yPosition = (int) radius;
        params.setMargins(xPosition, yPosition, 0, 0);

        badgeView.setLayoutParams(params);
        layout.addView(badgeView);

        return badgeView;
    }

    /**
     * Adds the badge's level label, laid over the badge, to the {@link RelativeLayout}.
     *
     * @param isMax True to show the creator check instead of the level.
     * @param level The level to show.
     * @param showProgress True to add the level caption above the level when isMax is false.
     * @param layout The layout to add the label to.
     */
    public TextView addLevelLabel(boolean isMax, int level, boolean showProgress, RelativeLayout layout)
    {
        Tools tools = new Tools(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        // Aligning all four edges to the badge makes this column cover the badge exactly, so
        // CENTER gravity places the text in the middle of the hexagon.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.badge);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.badge);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.badge);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.badge);
        linearLayout.setLayoutParams(params);

        if(!isMax && showProgress)
        {
            TextView label = UIFactory.createTextView(R.string.fanloyalty_level, UIFactory.badgeLabelStyle, Color.WHITE,
                    tools);
            label.setId(R.id.badge_level_textlabel);
            LinearLayout.LayoutParams lparams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            label.setLayoutParams(lparams);
            linearLayout.addView(label);
        }

        TextView levelLabel =
                UIFactory.createTextView(isMax ? context.getString(R.string.creator_check) : String.valueOf(level),
                        UIFactory.badgeLevelStyle, Color.WHITE, tools);
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelLabel.setLayoutParams(lParams);
        levelLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        levelLabel.setId(R.id.badge_level);
        // Stores isMax as a Boolean so code holding only the view can tell the creator check from
        // a numeric level.
        levelLabel.setTag(isMax);

        linearLayout.addView(levelLabel);
        layout.addView(linearLayout);

        return levelLabel;
    }

    /**
     * A wrapper class of the views associated with the badge.
     */
    public static class BadgeViews
    {
        private TextView label;
        private ImageView icon;
        private RelativeLayout layout;

        public void setLayout(RelativeLayout layout)
        {
            this.layout = layout;
        }

        /**
         * Puts the held badge icon and label into the layout, unless they are already shown.
         */
        public void attachBadge()
        {
            if(icon != null && icon.getParent() == null)
            {
                layout.addView(icon);
            }

            if(label != null && label.getParent() == null)
            {
                layout.addView(label);
            }
        }

        /**
         * Detaches each view from its current parent and drops the reference, so a second call
         * does nothing.
         */
        public void removeViews()
        {
            if(icon != null)
            {
                ViewGroup parent = (ViewGroup) icon.getParent();
                parent.removeView(icon);
                icon = null;
            }

            if(label != null)
            {
                ViewGroup parent = (ViewGroup) label.getParent();
                parent.removeView(label);
                label = null;
            }
        }
    }

    /**
     * A {@link ImageView} sub class of a drawn canvas to create a hexagon to be used as badge icon, optionally with
     * an animated progress outline.
     */
    @SuppressLint("ViewConstructor")
    private static class HexBadgeView extends ImageView
    {
        private Canvas canvas;
        private Paint progressPaint;
        private int height, width, drawnCount = 0, totalSteps = 0;
        private boolean showProgress, complete;
        private FanLoyalty loyalty;
        private Point[] vertices;
        private double unit;
        private Path hexPath;
        private Bitmap bitmap;

        /**
         * The main method that is starts the edge by edge animation.
         */
        final Runnable edgeAnimator = new Runnable()
        {
            @Override
            public void run()
            {
                for(int i = 0; i < 6; i++)
                {
                    if(drawnCount >= totalSteps)
                    {
                        break;
                    }

                    Point current = vertices[i];
                    // The last edge wraps back to vertex 0 to close the outline.
                    Point next = vertices[(i + 1) < 6 ? i + 1 : 0];
                    for(int j = 0; j < 48; j++)
                    {
                        if(drawnCount >= totalSteps)
                        {
                            break;
                        }

                        // j runs from 0 to 47, so the end vertex of an edge is drawn as the first
                        // dot of the next edge.
                        float x = current.x + (float) (next.x - current.x) * j / 48;
                        float y = current.y + (float) (next.y - current.y) * j / 48;
                        canvas.drawCircle(x, y, dotRadius, progressPaint);
                        drawnCount += 1;
                    }
                }

                final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setImageDrawable(drawable);
                    }
                });
            }
        };

        /**
         * Animates the edges step by step and recurses through until the proper fullness of the badge is obtained.
         */
        final Runnable stepAnimator = new Runnable()
        {
            @Override
            public void run()
            {
                for(int k = 0; k < 8; k++)
                {
                    // 288 is the dot total, so edgeIndex below stays within 0 to 5.
                    if(drawnCount >= 288)
                    {
                        return;
                    }

                    int edgeIndex = drawnCount / 48;
                    int pointIndex = drawnCount % 48;

                    Point current = vertices[edgeIndex];
                    Point next = vertices[(edgeIndex + 1) < 6 ? edgeIndex + 1 : 0];
                    float x = current.x + (float) (next.x - current.x) * pointIndex / 48;
                    float y = current.y + (float) (next.y - current.y) * pointIndex / 48;

                    canvas.drawCircle(x, y, dotRadius, progressPaint);
                    drawnCount += 1;
                }

                final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setImageDrawable(drawable);
                    }
                });

                if(drawnCount < totalSteps)
                {
                    try
                    {
                        Thread.sleep(33);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    AsyncTask.execute(stepAnimator);
                }
            }
        };

        public HexBadgeView(Context context, int width, int height, double unit, boolean showProgress,
                            FanLoyalty loyalty, boolean complete)
        {
            super(context);
            this.height = height;
            this.width = width;
            this.unit = unit;
            this.loyalty = loyalty;
            this.complete = complete;
            this.showProgress = showProgress;
        }

        /**
         * A six segmented path is built to make the hexagon.
         */
        @Override
        protected void onAttachedToWindow()
        {
            // Vertices of a point-up hexagon: the side points sit at 0.5 and 1.5 units down and
            // the bottom at 2 units, which equals height.
            super.onAttachedToWindow();

            Point topPoint = new Point((int) (width / 2.0), 0);
            Point rightPoint1 = new Point(width, (int) (.5 * unit));
            Point rightPoint2 = new Point(width, (int) (1.5 * unit));
            Point bottomPoint = new Point((int) (width / 2.0), height);
            Point leftPoint1 = new Point(0, (int) (1.5 * unit));
            Point leftPoint2 = new Point(0, (int) (.5 * unit));

            hexPath = new Path();
            hexPath.moveTo(topPoint.x, topPoint.y);
            hexPath.lineTo(rightPoint1.x, rightPoint1.y);
            hexPath.lineTo(rightPoint2.x, rightPoint2.y);
            hexPath.lineTo(bottomPoint.x, bottomPoint.y);
            hexPath.lineTo(leftPoint1.x, leftPoint1.y);
            hexPath.lineTo(leftPoint2.x, leftPoint2.y);
            hexPath.lineTo(topPoint.x, topPoint.y);
            hexPath.close();

            if(showProgress)
            {
                double gap = Math.sqrt(3);
                // Each progress vertex moves badgeSize toward the center. Side vertices lie at 30
                // degrees, so they shift by (sqrt(3)/2, 1/2) x badgeSize, which gives a smaller
                // concentric hexagon.
                int sideXOffset = (int) (badgeSize * gap / 2.0);
                int sideYOffset = (int) (badgeSize / 2.0);

                vertices = new Point[6];
                vertices[0] = new Point(topPoint.x, topPoint.y + badgeSize);

                vertices[1] = new Point(rightPoint1.x - sideXOffset, rightPoint1.y + sideYOffset);
                vertices[2] = new Point(rightPoint2.x - sideXOffset, rightPoint2.y - sideYOffset);
                vertices[3] = new Point(bottomPoint.x, bottomPoint.y - badgeSize);
                vertices[4] = new Point(leftPoint1.x + sideXOffset, leftPoint1.y - sideYOffset);
                vertices[5] = new Point(leftPoint2.x + sideXOffset, leftPoint2.y + sideYOffset);
            }
            else
            {
                // A null vertices array is how onDraw tells that no progress outline is wanted.
                vertices = null;
            }
        }

        /**
         * The hexagon background is drawn once and, when progress is shown, the white progress outline is animated
         * along its edges in proportion to the {@link FanLoyalty} progress.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // The canvas is created only on the first draw. Later draws rely on the bitmap
            // drawable already set and on the animator updating it.
            if(this.canvas != null)
            {
                return;
            }

            // hexPath comes from onAttachedToWindow, so this needs the view to be attached first.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            this.canvas = new Canvas(bitmap);

            Paint hexPaint = new Paint();
            hexPaint.setStyle(Style.FILL);
            hexPaint.setColor(UIFactory.badgeBackgroundColor);
            this.canvas.drawPath(hexPath, hexPaint);

            if(vertices != null)
            {
                hexPaint.setPathEffect(new CornerPathEffect(cornerRadius));

                // Progress is read as a percentage, 0 to 100. Below 1 and not complete, no outline
                // is drawn.
                int progress = loyalty.getProgress();
                if(progress >= 1 || complete)
                {
                    if(complete)
                    {
                        totalSteps = 287;
                    }
                    else
                    {
                        // Example: progress 50 gives 0.5 x 288 - 1 = 143 dots, and complete gives
                        // 287, the full outline.
                        totalSteps = (int) ((((progress / 100.0) * 48.0 * 6.0) - 1));
                    }

                    // Reset before starting the animator, which counts up from this value on
                    // another thread.
                    drawnCount = 0;
                    progressPaint = new Paint();
                    progressPaint.setStyle(Style.FILL);
                    progressPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));

                    AsyncTask.execute(edgeAnimator);
                }
            }

            // The animator keeps drawing into this same bitmap and posts fresh drawables of it.
            this.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }
}
