package com.qihoo.explorer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * ImageView that supports zooming and scrolling, using <code>android.graphics.Matrix</code>.
 */
public final class ZoomImageView extends ImageView {

    /**
     * Only the scale type is set here; the bitmap and matrices are set later in setImageBitmap.
     */
    public ZoomImageView(final Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewHeight = viewHeight; 
        this.viewWidth = viewWidth; 
        this.initScaleType();
    }

    private int viewWidth;

    private int viewHeight;

    private int bitmapWidth;

    private int bitmapHeight;

    private float fitScale;

    /**
     * Base matrix, combined with the Supplementary Matrix to draw the bitmap
     */
    protected Matrix baseMatrix = new Matrix();

    /**
     * Supplementary Matrix will hold the changes to base matrix(translate, user scale)
     * 
     * @see #getDrawMatrix()
     */
    protected Matrix suppMatrix = new Matrix();

    /**
     * This is the final Matrix that will be used to draw the bitmap of the ImageView, this matrix is recalculated
     * whenever getDrawMatrix() is invoked.
     * 
     * @see #getDrawMatrix()
     * @see #getImageMatrix()
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * This array only used to avoid object creation whenever getTempScale() is invoked.
     */
    private final float[] matrixValues = new float[9];

    /**
     * The Bitmap kept from setImageBitmap().
     */
    protected Bitmap bitmap = null;

    /**
     * Stays -1 unless set elsewhere, so computeMaxScale divides by a negative size until then.
     */
    int originalWidth = -1;

    int originalHeight = -1;

    float scrollOffset = 0f;

    /**
     * zoomTo clamps every requested scale into MIN_SCALE to MAX_SCALE, that is 0.8 to 6.
     */
    final float MAX_SCALE = 6f;

    final float MIN_SCALE = 0.8f;

    /**
     * Each zoom step multiplies the supplementary scale by 1.25; zooming out divides by it, so
     * 1/1.25 = 0.8.
     */
    static final float ZOOM_STEP = 1.25f;

    /**
     * Posts the fling and zoom animation steps
     */
    protected Handler handler = new Handler();

    /**
     * @return the x scale of the given matrix
     */
    private float getMatrixScale(final Matrix mat) {

        // Reuses matrixValues, so this is not safe to call from two threads at once.
        mat.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Set the bitmap width
     * 
     * @param bitmapWidth
     *            the bitmapWidth to set
     */
    private void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    /**
     * Set the view sizes
     * 
     * @param viewWidth
     * @param viewHeight
     */
    private void setViewSize(final int viewWidth, final int viewHeight) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
    }

    /**
     * Get the current added scale to the base scale
     * 
     * @return the tempScale
     */
    private float getTempScale(final Matrix mat) {

        mat.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Start the fling animation, the goal is to translate the Image
     * 
     * @param initialVelocity
     *            velocity that fling starts with
     * @param v
     *            animation duration in milliseconds
     */
    private void startFling(float initialVelocity, float v) {

        scrollOffset = 0f;
        final long startTime = System.currentTimeMillis();
        // The per-millisecond step is the total distance over the duration: 300 px over 150 ms
        // moves 2 px per ms.
        this.handler.post(new FlingAnimator(this, v, startTime, initialVelocity / v));

    }

    /**
     * Set the bitmap height
     * 
     * @param bitmapHeight
     *            the bitmapHeight to set
     */
    private void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /**
     * Set Bitmap Size
     * 
     * @param bitmapWidth
     * @param bitmapHeight
     */
    private void setBitmapSize(final int bitmapWidth, final int bitmapHeight) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;

    }

    /**
     * Utility scrolling
     * 
     * @param scale
     * @param tempX
     * @param tempY
     */
    private void scrollAndZoom(final float scale, final float tempX, final float tempY) {
        final float previousX = (getWidth() / 2.f);
        final float previousY = (getHeight() / 2.f);
        translate(previousX - tempX, previousY - tempY);

        setImageMatrix(getDrawMatrix());
        zoomTo(scale, previousX, previousY);

    }

    /**
     * Translate, invalidate draw matrix
     * 
     * @param dx
     * @param dy
     */
    private void translateImage(float dx, float dy) {
        translate(dx, dy);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * fitScale is the scale to apply to fit image on screen
     */
    private void computeFitScale() {
        // Takes the tighter axis so the whole bitmap fits: a 1000x500 bitmap in a 500x500 view
        // gives min(0.5, 1.0) = 0.5.
        this.fitScale = Math.min((float) this.viewWidth / this.bitmapWidth,
                (float) this.viewHeight / this.bitmapHeight);
    }

    private void initScaleType() {
        // The matrix scale type is required, or setImageMatrix has no effect on drawing.
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Translate the image to center it
     */
    private void centerBitmap() {

        final float scaledWidth = this.bitmapWidth * getScale();
        final float scaledHeight = this.bitmapHeight * getScale();

        final float remainderWidth = this.viewWidth - scaledWidth;
        final float remainderHeight = this.viewHeight - scaledHeight;

        // A bitmap larger than the view on an axis gets no offset on that axis, leaving its edge
        // at the origin.
        final float scaleFillWidth = remainderWidth > 0 ? remainderWidth / 2 : 0;
        final float scaleFillHeight = remainderHeight > 0 ? remainderHeight / 2 : 0;

        translate(scaleFillWidth, scaleFillHeight);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * A combination of basic and supp matrices
     * 
     * @return drawMatrix
     */
    private Matrix getDrawMatrix() {

        // The base matrix is applied first and the supplementary changes after it, so user scale
        // and translate act in view coordinates.
        this.drawMatrix.set(this.baseMatrix);
        this.drawMatrix.postConcat(this.suppMatrix);
        return this.drawMatrix;
    }

    /**
     * Returns the max user scale for zooming
     */
    private float computeMaxScale() {

        if (this.bitmap == null) {
            return 1.f;
        }

        // Divides by originalWidth and originalHeight, so the result depends on those being set to
        // real sizes.
        final float horizontalScale = ((float) this.bitmap.getWidth()) / this.originalWidth;
        final float verticalScale = ((float) this.bitmap.getHeight()) / this.originalHeight;
        final float scale = Math.max(horizontalScale, verticalScale);

        final float maxScale = scale * 4f;

        return maxScale;
    }

    /**
     * Reset the zoom, centers image
     */
    private void resetZoom() {
        // Scale 1 here means a supplementary scale of 1, not the fit scale.
        zoomTo(1.f, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zoom in one step around the view center, if the scale is within the limits.
     */
    private void zoomIn() {

        // Return if we don't have or if the Scale is over the max
        if (getScale() >= this.MAX_SCALE || (this.getScale() <= this.MIN_SCALE) || (this.bitmap == null)) {
            return;
        }

        final float pivotX = this.getWidth() / 2.0F;
        final float pivotY = this.getHeight() / 2.0F;

        // Scaling about the view center keeps the center point fixed on screen.
        this.suppMatrix.postScale(ZOOM_STEP, ZOOM_STEP, pivotX, pivotY);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Zoom out one step around the view center, not below scale 1
     */
    private void zoomOut() {

        // Return if we don't have
        if (this.bitmap == null) {
            return;
        }

        final float pivotX = this.getWidth() / 2.0F;
        final float pivotY = this.getHeight() / 2.0F;

        // Scale a copy first to check the resulting scale
        final Matrix preZoom = new Matrix(suppMatrix);
        // The trial runs on a copy so suppMatrix changes only once the result is known.
        preZoom.postScale(1/ZOOM_STEP, 1/ZOOM_STEP, pivotX, pivotY);
        
        float nextScale = getTempScale(preZoom);
        // if the next scale would be lower than 1, zoom to 1
        if (nextScale < 1f) {
            // setScale replaces the whole supplementary matrix, which also drops any translation;
            // center() then repositions the image.
            this.suppMatrix.setScale(1f, 1f, pivotX, pivotY);
        } else {
            this.suppMatrix.postScale(1/ZOOM_STEP, 1/ZOOM_STEP, pivotX, pivotY);
        }

        setImageMatrix(getDrawMatrix());
        // Zooming out can leave blank margins, so the image is re-centered or pushed back to the
        // edges.
        center();
    }

    /**
     * Zoom in one step around the view center, if the scale is within the limits.
     */
    private void zoomInInternal() {

        // Return if we don't have or if the Scale is over the max
        if (getScale() >= this.MAX_SCALE || (this.getScale() <= this.MIN_SCALE) || (this.bitmap == null)) {
            return;
        }

        final float pivotX = this.getWidth() / 2.0F;
        final float pivotY = this.getHeight() / 2.0F;

        this.suppMatrix.postScale(ZOOM_STEP, ZOOM_STEP, pivotX, pivotY);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Zoom out one step around the view center, not below scale 1
     */
    private void zoomOutInternal() {

        // Return if we don't have
        if (this.bitmap == null) {
            return;
        }

        final float pivotX = this.getWidth() / 2.0F;
        final float pivotY = this.getHeight() / 2.0F;

        // Scale a copy first to check the resulting scale
        final Matrix preZoom = new Matrix(suppMatrix);
        preZoom.postScale(1/ZOOM_STEP, 1/ZOOM_STEP, pivotX, pivotY);
        
        float nextScale = getTempScale(preZoom);
        // if the next scale would be lower than 1, zoom to 1
        if (nextScale < 1f) {
            // setScale replaces the whole supplementary matrix, which also drops any translation;
            // center() then repositions the image.
            this.suppMatrix.setScale(1f, 1f, pivotX, pivotY);
        } else {
            this.suppMatrix.postScale(1/ZOOM_STEP, 1/ZOOM_STEP, pivotX, pivotY);
        }
        setImageMatrix(getDrawMatrix());
        center();
    }

    /**
     * Center the image inside view
     */
    public final void center() {

        if (this.bitmap == null) {
            return;
        }

        float deltaX = 0f;
        float deltaY = 0f;

        // Maps the bitmap bounds through the current draw matrix to get its on-screen rectangle.
        final Matrix matrix = getDrawMatrix();
        final RectF rect = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        matrix.mapRect(rect);

        final float height = rect.height();
        final float width = rect.width();

        final int viewHeight = getHeight();
        // On each axis the image is centered when smaller than the view; otherwise a gap at either
        // edge is closed, so no empty band shows.
        if (height < viewHeight) {
            deltaY = ((viewHeight - height) / 2) - rect.top;

        } else if (rect.top > 0) {

            deltaY = -rect.top;

        } else if (rect.bottom < viewHeight) {
            deltaY = getHeight() - rect.bottom;
        }

        final int viewWidth = getWidth();
        if (width < viewWidth) {
            deltaX = ((viewWidth - width) / 2) - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        translate(deltaX, deltaY);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * @return fitscale needed to fit image to screen
     */
    public final float getFitScale() {
        return this.fitScale;
    }

    /**
     * Translate the image
     * 
     * @param dx
     *            axes X
     * @param dy
     *            axes Y
     */
    public final void translate(float dx, float dy) {
        this.suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Zoom to wanted scale, clamped to the scale limits.
     * 
     * @param s
     * @param centerX
     * @param centerY
     */
    protected final void zoomTo(float s, float centerX, float centerY) {
        if (s > this.MAX_SCALE) {
            s = this.MAX_SCALE;
        } else if (s < this.MIN_SCALE) {
            s = this.MIN_SCALE;
        }

        // The scale is relative: at scale 2 a request for 3 applies a factor of 1.5. getScale()
        // must not be 0.
        final float scale = s / getScale();
        this.suppMatrix.postScale(scale, scale, centerX, centerY);
        center();
    }

    /**
     * @return the bitmapWidth
     */
    public final int getBitmapWidth() {
        return this.bitmapWidth;
    }

    /**
     * Animate the zoom to the given scale around the given center
     */
    protected final void animateZoomTo(final float z, final float cX, final float cY) {

        // Splits the scale change over 200 ms: going from 1 to 3 gives 0.01 per ms.
        float dZoom = z - getScale();
        final float total = 200.f;
        dZoom /= total;
        final float s = getScale();
        long time = System.currentTimeMillis();

        handler.post(new ZoomAnimator(this, time, s, dZoom, cX, cY));
    }

    /**
     * @return the bitmapHeight
     */
    public final int getBitmapHeight() {
        return this.bitmapHeight;
    }

    /**
     * Get scale of this view
     */
    protected final float getScale() {

        return this.getTempScale(this.suppMatrix);
    }

    /**
     * Catch Key events
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // Starting to track Back lets onKeyUp tell a full press from one that was cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Catch Key events
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = false;

        // Back resets the zoom only when zoomed in; otherwise it reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getScale() > 1.f) {
            // Back released while zoomed in: reset the zoom
            resetZoom();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Set ImageBitmap, centers and initializes default zooms.
     */
    @Override
    public final void setImageBitmap(final Bitmap bm) {

        super.setImageBitmap(bm);

        this.bitmap = bm;
        // A null bitmap throws here, since bm is used without a check.
        this.bitmapHeight = this.bitmap.getHeight();
        this.bitmapWidth = this.bitmap.getWidth();

        this.fitScale = Math.min((float) this.viewWidth / this.bitmapWidth, (float) this.viewHeight / this.bitmapHeight);

        // The view size given to the constructor is used rather than getWidth(), which may be 0
        // before layout.
        final float fit = Math.min(this.fitScale, this.MAX_SCALE) / getScale();
        this.suppMatrix.postScale(fit, fit, this.viewWidth / 2f, this.viewHeight / 2f);
        center();

        // center the scaled bitmap
        final float scaledWidth = this.bitmapWidth * getScale();
        final float scaledHeight = this.bitmapHeight * getScale();

        final float remainderWidth = this.viewWidth - scaledWidth;
        final float remainderHeight = this.viewHeight - scaledHeight;

        final float scaleFillWidth = remainderWidth > 0 ? remainderWidth / 2 : 0;
        final float scaleFillHeight = remainderHeight > 0 ? remainderHeight / 2 : 0;

        // Adds half the free space on each axis that center() could not use yet (no size before
        // layout), so an image smaller than the view is centered.
        translate(getWidth() == 0 ? scaleFillWidth : 0, getHeight() == 0 ? scaleFillHeight : 0);
        setImageMatrix(getDrawMatrix());
    }
}
