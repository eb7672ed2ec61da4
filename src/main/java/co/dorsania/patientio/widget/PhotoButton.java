/*
 * Clickable photo slot that shows an icon while empty, a progress bar while a photo loads, and the
 * photo once a bitmap arrives. init inflates a layout holding both a circular and a square set of
 * child views, and a styled attribute picks which set the fields point to. A photo comes from a
 * remote URL, a local URI or a bitmap first written to a JPEG file, and each is loaded
 * asynchronously by Picasso into a Target kept in mRequestTarget. That field and whether the photo
 * image view holds a drawable are the shared state that updateView turns into the visibility of
 * the progress bar, icon and containers, so updateView runs after each change to either.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.io.IOUtils;
import co.dorsania.patientio.util.RoundedRectTransform;
import co.dorsania.patientio.util.SystemUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

@SuppressWarnings("unused")
public class PhotoButton extends RelativeLayout {

    private ViewGroup mPhotoButtonContainer;
    private BrandingProgressBar mProgressBar;
    private ImageView mPhotoImageView;
    private ImageView mIconImageView;
    private ViewGroup mPhotoContainer;

    /**
     * Set while a load is in flight and reset to null by the callbacks and by cancellation, which
     * updateView reads as loading finished; keeping it in a field also holds a strong reference,
     * since Picasso keeps targets only weakly.
     */
    private Target mRequestTarget;

    /**
     * Last requested sources, compared by setPhotoData so a repeat request for the same photo is
     * skipped.
     */
    private String mRemotePhotoURL;
    private Uri mLocalPhotoURI;

    @SuppressWarnings("unused")
    public ImageView getPhotoImageView() {
        return mPhotoImageView;
    }

    public PhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhotoButton(Context context) {
        super(context);
        init(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(mRequestTarget != null) {
            mRequestTarget = null;
        }

        super.onDetachedFromWindow();
    }

    private void init(Context context, AttributeSet attrs) {
        // Both layout variants are inflated into this view; setIsCircularPhoto below chooses which
        // children the fields bind to, and it must run before anything calls updateView.
        LayoutInflater.from(context).inflate(R.layout.widget_photo_button, this);

        // Load attributes (index into R.styleable.PhotoButton)
        if(attrs != null) {
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.PhotoButton, 0, 0);
            try {
                // Attribute 0 selects the circular variant; a parsing failure or a missing
                // attribute set both fall back to the square one.
                setIsCircularPhoto(typedArray.getBoolean(0, false));
            } catch (Exception ex) {
                setIsCircularPhoto(false);
                Timber.e(ex, "Exception parsing attributes");
            } finally {
                typedArray.recycle();
            }
        } else {
            setIsCircularPhoto(false);
        }

        setClickable(true);
        // Lets this layout receive draw calls, which a view group skips by default.
        setWillNotDraw(false);

        // Dims the button to 60% opacity on press and restores it on release or when a drag leaves
        // its bounds; returning false leaves normal click handling to run.
        setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.6f);
            } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1.0f);
            } else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                // Touch coordinates are relative to the view, so adding left and top puts them in
                // the parent coordinates of the rect; a view at left 100 and width 50 touched at x
                // 60 gives 160, outside 100 to 150.
                if(!rect.contains(view.getLeft() + (int)motionEvent.getX(), view.getTop() + (int)motionEvent.getY())) {
                    view.setAlpha(1.0f);
                }
            }

            return false;
        });
    }

    public void setPhotoURL(String photoURL) {
        setPhotoData(photoURL, null);
    }

    public void setPhotoURI(Uri photoURI) {
        setPhotoData(null, photoURI);
    }

    public void clearData() {
        setPhotoData(null, null);
    }

    private void setIsCircularPhoto(boolean isCircular) {
        if(isCircular) {
            mIconImageView = findViewById(R.id.circular_photo_button_icon);
            mPhotoImageView = findViewById(R.id.circular_photo_button_photo);
            mProgressBar = findViewById(R.id.circular_photo_button_progress);
            mPhotoContainer = findViewById(R.id.circular_photo_button_photo_container);
            mPhotoButtonContainer = findViewById(R.id.circular_photo_button_container);
        } else {
            mIconImageView = findViewById(R.id.photo_button_icon);
            mPhotoImageView = findViewById(R.id.photo_button_photo);
            mProgressBar = findViewById(R.id.photo_button_progress);
            mPhotoContainer = findViewById(R.id.photo_button_photo_container);
            mPhotoButtonContainer = findViewById(R.id.photo_button_container);
        }
        // Only the chosen variant's outer container is made visible here.
        mPhotoButtonContainer.setVisibility(VISIBLE);
    }

    private void setPhotoData(final String remotePhotoURL, final Uri localPhotoURI) {
        // Nothing happens when both sources match the current ones, so a repeat call with the same
        // URL neither restarts the load nor flashes the progress bar.
        if(!SystemUtils.objectsEqual(remotePhotoURL, mRemotePhotoURL) ||
                !SystemUtils.objectsEqual(localPhotoURI, mLocalPhotoURI)) {
            mRemotePhotoURL = remotePhotoURL;
            mLocalPhotoURI = localPhotoURI;

            // Cancels the earlier load first so its late result cannot overwrite the newer photo.
            if(mRequestTarget != null) {
                Picasso.with(getContext()).cancelRequest(mRequestTarget);
                mRequestTarget = null;
            }

            // Loading starts only with a URI or a non-empty URL; otherwise the image is cleared so
            // the icon comes back.
            if(localPhotoURI != null || !TextUtils.isEmpty(remotePhotoURL)) {
                mRequestTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mRequestTarget = null;
                        mPhotoImageView.setImageBitmap(bitmap);

                        updateView();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        mRequestTarget = null;
                        updateView();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // A local URI wins over a URL; both go through the rounded-corner transform and
                // are scaled to fit inside 300 by 300 pixels keeping their aspect ratio.
                if (localPhotoURI != null) {
                    Picasso.with(getContext())
                            .load(localPhotoURI)
                            .transform(new RoundedRectTransform())
                            .resize(300, 300)
                            .centerInside()
                            .into(mRequestTarget);
                } else {
                    Picasso.with(getContext())
                            .load(remotePhotoURL)
                            .transform(new RoundedRectTransform())
                            .resize(300, 300)
                            .centerInside()
                            .into(mRequestTarget);
                }
            } else {
                mPhotoImageView.setImageDrawable(null);
            }

            // Runs right after the request starts so the progress bar shows while mRequestTarget
            // is set; each callback calls updateView again when loading ends.
            updateView();
        }
    }

    /**
     * Writes the bitmap to a timestamped JPEG at quality 100 and loads it back through the file
     * provider so it is scaled like other photos. Unlike the URL and URI path, it does not compare
     * or store the sources, does not cancel an earlier target and skips the rounded transform.
     */
    public void setPhotoData(Bitmap imageBmap)  {
        try {
            // Create image file for local access
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            final String imageFileName = "JPEG_" + timeStamp + "_";
            File file = IOUtils.createNamedImageFile(getContext(), imageFileName);

            // Save bitmap to file
            FileOutputStream fOut = new FileOutputStream(file);
            imageBmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            mRequestTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mRequestTarget = null;
                    mPhotoImageView.setImageBitmap(bitmap);

                    updateView();

                    // Cleanup temp file
                    getContext().deleteFile(imageFileName);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mRequestTarget = null;
                    updateView();

                    // Cleanup temp file
                    getContext().deleteFile(imageFileName);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // The authority string must match a file provider declared for the app, or
            // getUriForFile throws.
            Picasso.with(getContext())
                    .load(FileProvider.getUriForFile(
                            getContext(), "co.dorsania.patientio.fileprovider", file))
                    .resize(300, 300)
                    .centerInside()
                    .into(mRequestTarget);
        } catch(IOException ie) {
            // The failure happens before any target is assigned, so the updateView call below sees
            // the previous value of mRequestTarget.
            Timber.e(ie, "Failure to create temp photo file.");
        }

        updateView();
    }

    @SuppressWarnings({"deprecation", "SuspiciousNameCombination"})
    private void updateView() {
        assert getContext() != null;

        // Set progress bar visibility
        if(mRequestTarget != null) {
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mProgressBar.setVisibility(INVISIBLE);
        }

        // Set icon visibility
        if(mPhotoImageView.getDrawable() != null || mRequestTarget != null) {
            // The icon hides while a photo is shown or still loading, so it never appears together
            // with the progress bar.
            mIconImageView.setVisibility(INVISIBLE);
        } else {
            mIconImageView.setVisibility(VISIBLE);
        }

        // Set photo/button container visibility
        if(mPhotoImageView.getDrawable() != null) {
            // Only an actual drawable switches to the photo container; while loading, the button
            // container stays visible.
            mPhotoContainer.setVisibility(VISIBLE);
            mPhotoButtonContainer.setVisibility(INVISIBLE);
        } else {
            mPhotoContainer.setVisibility(INVISIBLE);
            mPhotoButtonContainer.setVisibility(VISIBLE);
        }

        drawableStateChanged();
    }
}
