package gr.meldera.embviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// View for showing the design

public class EmbView extends View {

    /**
     * Static fields are shared by every EmbView instance, so a new view reuses the bitmap, hoop
     * path, paint and background color left by the previous one.
     */
    private static Path hoop = null; // internal representation of empty hoop
    private static RectF hooprc = new RectF(); // empty hoop rectangle
    private static Matrix hm = new Matrix(); // matrix for drawing hoop
    private static Bitmap bmp = null; // bitmap for design
    private static Paint paint = new Paint(); // paint for this view
    private static int bkColor = 0xfff5f5f5; // background color
    static boolean redraw = true; // whether design drawing must be done
    Matrix vm = new Matrix(); // view-to-object space matrix
    Matrix iv = new Matrix(); // inverse of vm
    Matrix tm = new Matrix(); // temporary matrix
    boolean needResetView = true; // flag for centering and scaling design
    final float margin = 30; // margin around design, in points
    final float hoopThickness = 100; // hoop space margin around design
    final float hoopFrame = 20; // hoop frame thickness
    protected float hoop_w; // hoop frame width
    protected float hoop_h; // hoop frame height

    // constructor...
    public EmbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // reset view position and orientation
    public void resetView() {
        // set view center to design center and scale
        // so that design fits inside view
        needResetView = true;
        // Reapplies the stored background color; the matrix itself is rebuilt in onDraw, where the
        // view size is known.
        setBkColor(getBkColor());
        invalidate();
    }

    // reset view position and orientation (applied during onDraw)
    private void doResetView() {
        // set view center to design center and scale
        // so that design fits inside view
        float width = getWidth();
        float height = getHeight();

        // Without a bitmap the matrices stay identity.
        vm.reset();
        iv.reset();

        if (bmp != null) {
            float cx = 0, cy = 0, dx, dy, scale; // parameters for scaling design

            // dx...dy = bitmap size
            dx = bmp.getWidth();
            dy = bmp.getHeight();
            // cx...cy = area to fit, bitmap size plus margins
            cx = dx + pt2bmp(margin + margin);
            cy = dy + pt2bmp(margin + margin);
            // hoop size is bigger than design size
            if (MainActivity.getHoopWidth() > 0 &&
                    MainActivity.getHoopHeight() > 0) {
                cx = Math.max(cx, pt2bmp(MainActivity.getHoopWidth() + 2 * (margin + hoopThickness)));
                cy = Math.max(cy, pt2bmp(MainActivity.getHoopHeight() + 2 * (margin + hoopThickness)));
            }
            // scale to fit
            scale = Math.min(width / cx, height / cy);
            vm.postScale(scale, scale);
            // center inside view with proper scale
            dx = (width - dx * scale) / 2f;
            dy = (height - dy * scale) / 2f;
            vm.postTranslate(dx, dy);
            // calculate viewport-to-object space matrix
            vm.invert(iv);
        }
    }

    // discard design bitmap and hoop, then reset view (applied during onDraw)
    public void resetView(int maxX, int maxY) {
        // A null bitmap makes the next onDraw recreate it at the current view size, and redraw
        // makes it repaint the design.
        bmp = null;
        redraw = true;
        // An empty hoop path makes createHoop rebuild it on the next draw.
        if (hoop == null)
            hoop = new Path();
        else
            hoop.rewind();
        resetView();  // clear state
    }

    // move view relative to object (vm) or screen (iv)
    public void dragView(float dx, float dy) {
        // postTranslate works in screen pixels, so a finger delta moves the design by the same
        // amount.
        vm.postTranslate(dx, dy);  // change view-to-object matrix
        vm.invert(iv);  // set object-to-viewport matrix
    }

    // zoom from cursor position
    public void zoomView(float zoom, float cx, float cy) {
        // Translating to the touch center, scaling, then translating back keeps the point (cx, cy)
        // fixed on screen.
        tm.reset();
        tm.postTranslate(-cx, -cy);
        tm.postScale(zoom, zoom);
        tm.postTranslate(cx, cy);
        vm.postConcat(tm);  // change view-to-object matrix
        vm.invert(iv);  // set object-to-viewport matrix
    }

    // private initialization
    void init() {
        paint.setColor(bkColor);
        this.getRootView().setBackgroundColor(bkColor);
        setOnTouchListener(new View.OnTouchListener() {

            // distance between two points
            private float distance(float x1, float y1,
                                   float x2, float y2) {
                float dx = x2 - x1, dy = y2 - y1;
                return (float) Math.sqrt(dx * dx + dy * dy);   // length (radius)
            }

            float dx1; // previous contact position x
            float dy1; // previous contact position y
            float dx2; // previous second contact position x
            float dy2; // previous second contact position y
            float dcx; // previous center position x
            float dcy; // previous center position y
            long lastTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                long time;
                // NaN marks a missing second finger; the zoom distance becomes NaN and zoom is
                // skipped.
                float x1 = Float.NaN, y1 = Float.NaN;  // second contact coordinates
                float x2 = me.getX();    // get first contact coordinates
                float y2 = me.getY();
                float cx = x2;    // initialize center coordinates for 1-finger contact
                float cy = y2;

                if (me.getPointerCount() >= 2) {
                    x1 = me.getX(1);    // second contact coordinates
                    y1 = me.getY(1);
                    cx = (x2 + x1) / 2f;    // center coordinates
                    cy = (y2 + y1) / 2f;
                }

                try {
                    switch (me.getActionMasked()) {

                        case MotionEvent.ACTION_MOVE:
                            // After any non-move event the previous positions are NaN, so the
                            // first move only records positions and neither drags nor zooms. This
                            // keeps the design from jumping when a finger is added or lifted.
                            float zoom = distance(x2, y2, x1, y1) / // F2-F1 distance
                                    distance(dx1, dy1, dx2, dy2);   // F2-F1 previous distance

                            // update movement between previous and current contact coordinates
                            float dx = cx - dcx;
                            float dy = cy - dcy;
                            if (!Float.isNaN(dx))
                                dragView(dx, dy);
                            if (!Float.isNaN(zoom))
                                zoomView(zoom, cx, cy);
                            // redraw
                            v.invalidate();
                            break;

                        case MotionEvent.ACTION_DOWN:
                            // detect 2 taps
                            time = System.currentTimeMillis();
                            // time > lastTime ignores a clock that moved backwards; two downs
                            // within 400 ms count as a double tap.
                            if (time > lastTime && time - lastTime < 400) {
                                resetView();    // reset view on doubleclick
                            }
                            lastTime = time;
                            // fall through
                        default:
                            // any other action restarts contact tracking
                            x2 = y2 = Float.NaN;
                            x1 = y1 = Float.NaN;
                            cx = cy = Float.NaN;
                    }

                    // update  previous contact to current
                    dx1 = x2;
                    dy1 = y2;
                    dx2 = x1;
                    dy2 = y1;
                    dcx = cx;
                    dcy = cy;

                } catch (Exception e) {
                    e.getMessage();
                    // Returning false leaves the event unconsumed.
                    return false;
                }
                return true;
            }
        });
    }

    // set background color
    public void setBkColor(int color) {
        bkColor = color;
        this.setBackgroundColor(color);
        invalidate();
    }

    // get background color
    public int getBkColor() {
        return bkColor;
    }

    // create a Bitmap with the design's aspect ratio whose largest dimension equals the largest view dimension
    protected void createBitmap(int width, int height) {
        int dx = getWidth(); // Get the dimensions of the view
        int dy = getHeight();

        // The longer design side gets the longer view side; a 400x200 design in a 1080x1920 view
        // gives a 1920x960 bitmap.
        int size = Math.max(getWidth(), getHeight());
        // create the bitmap with matching dimensions
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        if (width >= height) {
            dx = size;
            dy = height * size / width;
        } else {
            dy = size;
            dx = width * size / height;
        }
        bmp = Bitmap.createBitmap(dx, dy, Bitmap.Config.ARGB_8888);
    }

    // creates a Path descriptor for a rounded rectangle
    public static Path RoundedRect(Path p, float left, float top, float right, float bottom, float radiusX, float radiusY) {
        // Radii are clamped to [0, half the side] so the straight segments never get a negative
        // length.
        if (radiusX < 0) radiusX = 0;
        if (radiusY < 0) radiusY = 0;
        float width = right - left;
        float height = bottom - top;
        if (radiusX > width / 2f) radiusX = width / 2f;
        if (radiusY > height / 2f) radiusY = height / 2f;
        float widthMinusCorners = (width - (2 * radiusX));
        float heightMinusCorners = (height - (2 * radiusY));

        // Starts on the right edge below the top-right corner and runs top, left, bottom, right,
        // which is counterclockwise on screen.
        p.moveTo(right, top + radiusY);
        p.rQuadTo(0, -radiusY, -radiusX, -radiusY);
        p.rLineTo(-widthMinusCorners, 0);
        p.rQuadTo(-radiusX, 0, -radiusX, radiusY);
        p.rLineTo(0, heightMinusCorners);
        p.rQuadTo(0, radiusY, radiusX, radiusY);
        p.rLineTo(widthMinusCorners, 0);
        p.rQuadTo(radiusX, 0, radiusX, -radiusY);
        p.rLineTo(0, -heightMinusCorners);
        return p;
    }

    // create the hoop graphics
    public void createHoop(boolean reset) {
        // empty bitmap or hoop size, clear hoop
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0 ||
                MainActivity.getHoopWidth() == 0 || MainActivity.getHoopHeight() == 0) {
            // Without a bitmap or hoop size the hoop is dropped and drawHoop draws nothing.
            hoop = null;
            return;
        }
        // command to reset hoop
        if (reset) {
            if (hoop != null)
                hoop.rewind();
        }
        // the hoop already exists, nothing to be done
        if (hoop == null) {
            hoop = new Path();
        }
        // A non-empty path is kept as a cache; pass reset=true to force a rebuild.
        if (!hoop.isEmpty())
            return;

        // the hoop is not set,
        float dx, dy;
        // The hoop is built in its own space, centered on the origin, with its longer side equal
        // to the longer view side.
        dx = Math.max(getWidth(), getHeight());
        dy = dx;
        float hoopW = MainActivity.getHoopWidth();
        float hoopH = MainActivity.getHoopHeight();
        // width dominates
        if (hoopW >= hoopH) {
            dy = hoopH * dx / hoopW;
        }
        // height dominates
        else {
            dx = hoopW * dx / hoopH;
        }
        dx /= 2;
        dy /= 2;
        // size of empty hoop
        hooprc.left = -dx;
        hooprc.top = -dy;
        hooprc.right = dx;
        hooprc.bottom = dy;
        // thickness of empty hoop extruding frame
        float t = Math.min(2 * dx * hoopThickness / MainActivity.getHoopWidth(),
                hoopThickness * 2 * dy / MainActivity.getHoopHeight());
        hoop_w = 2 * dx;
        hoop_h = 2 * dy;

        // add hoop outline rectangle and anticlockwise rounded rectangle
        hoop.addRect(hooprc.left, hooprc.top, hooprc.right, hooprc.bottom,
                Path.Direction.CCW);
        // use EVEN_ODD rule to create hole inside rectangle
        hoop.close();
        // outer hoop rounded rectangle
        RoundedRect(hoop, hooprc.left - t, hooprc.top - t,
                hooprc.right + t, hooprc.bottom + t, t, t);
        hoop.close();
        // EVEN_ODD cuts the inner rectangle out of the rounded outer shape whatever the winding
        // directions.
        hoop.setFillType(Path.FillType.EVEN_ODD);
    }

    // draw  design object with transformation matrix
    void drawBitmap(Canvas c) {
        c.save();
        c.concat(vm);
        c.drawBitmap(bmp, 0, 0, null);
        c.restore();
    }

    // custom view drawing
    @Override
    protected void onDraw(Canvas c) {
        if (bmp == null) {
            createBitmap(MainActivity.getEmbWidth(), MainActivity.getEmbHeight());
            if (bmp == null)
                return;
        }

        // draw design into bitmap (one-time)
        if (redraw) {
            MainActivity.drawEmb(bmp);
            redraw = false;
        }
        // Must follow bitmap creation, because doResetView reads the bitmap size.
        if (needResetView) {
            doResetView();
            needResetView = false;
        }
        drawBitmap(c);
        // Drawn after the design so the hoop frame overlays it.
        drawHoop(c);
    }

    // convert point size to bitmap size
    float pt2bmp(float pt) {
        // Requires bmp to be set. The larger axis ratio is used, so for a 1000x500 bitmap of a
        // 2000x800 pt design, 100 pt becomes max(50, 62.5) = 62.5.
        return Math.max(bmp.getWidth() * pt / MainActivity.getEmbWidth(),
                bmp.getHeight() * pt / MainActivity.getEmbHeight());// Pt to bitmap converter
    }

    // draw hoop
    protected void drawHoop(Canvas c) {
        // make sure hoop path is set already
        createHoop(false);

        // empty bitmap or hoop size, clear hoop
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0 ||
                MainActivity.getHoopWidth() == 0 || MainActivity.getHoopHeight() == 0 ||
                hoop == null || hooprc == null)
            return;

        // hoop size in bitmap units
        float
                hoopW = pt2bmp(MainActivity.getHoopWidth()),
                hoopH = pt2bmp(MainActivity.getHoopHeight());
        // translate for bitmap coordinates
        float
                dx = (bmp.getWidth() - hoopW) / 2f,
                dy = (bmp.getHeight() - hoopH) / 2f;

        // empty hoop bounding rectangle respecting hoop size
        RectF rc = new RectF(dx, dy, dx + hoopW, dy + hoopH);
        // empty hoop rectangle
        RectF bounds = hooprc;

        // scale empty hoop area to visible hoop area;
        float
                scaleX = rc.width() / bounds.width(),
                scaleY = rc.height() / bounds.height();
        // new center of visible hoop
        float
                cx = (rc.left + rc.right) / 2f,
                cy = (rc.top + rc.bottom) / 2f;
        tm.reset();
        tm.postScale(scaleX, scaleY);
        tm.postTranslate(cx, cy);
        hm.set(vm);
        // preConcat applies the hoop-to-bitmap mapping before vm, so the hoop pans and zooms with
        // the design.
        hm.preConcat(tm);
        c.save();
        c.concat(hm);
        // frame size
        float frame = Math.min(hoop_w *
                        hoopFrame / MainActivity.getHoopWidth(),
                hoop_h *
                        hoopFrame / MainActivity.getHoopHeight()) / 2;
        // draw rectangle and rounded rectangle
        paint.setAntiAlias(true);
        paint.setColor(0xffd6d6d6);
        paint.setStyle(Paint.Style.FILL);
        c.drawPath(hoop, paint);
        // draw hoop outline
        paint.setStrokeWidth(frame);
        paint.setColor(0xff808080);
        paint.setStyle(Paint.Style.STROKE);
        c.drawPath(hoop, paint);
        c.restore();
    }
}
