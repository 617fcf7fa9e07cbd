/*
 * Draws a round avatar: a colored circle with initials when a name is set, or a gray circle with a
 * check-mark bitmap when the name is null. The Paint, text bounds, context and initials color are
 * all static. Every instance therefore shares them, and each constructor call overwrites the
 * shared setup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class InitialsDrawable extends Drawable {
	/**
	 * This Paint is shared by all instances, so setAlpha or setColorFilter on one drawable changes
	 * what every other instance draws with.
	 */
	private static final Paint paint = new Paint();
	private static final Rect textBounds = new Rect();

	private String name;
	private String type;
	private static Context context = null;

	private static int initialsColor;

	public InitialsDrawable(Context c, String sContactName, String sConversationType) {
		context = c.getApplicationContext();
		initialsColor = context.getResources().getColor(ColorResourceIds.contact_initials_color);

		paint.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);

		this.name = sContactName;
		this.type = sConversationType;

	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();

		// Nothing is drawn while the drawable is hidden or before its bounds are set.
		if (!isVisible() || bounds.isEmpty()) {
			return;
		}

		if (name != null) {
			drawInitials(canvas);
		} else {
			drawPlaceholder(canvas);
		}

	}

	private void drawInitials(Canvas canvas) {

		Rect bounds = getBounds();

		final int drawColor = context.getResources().getColor(UiUtils.initialsBackgroundColor(name));
		paint.setColor(drawColor);
		// The radius is half the bounds width, so a bound that is not square gets a circle sized
		// to its width.
		final int radius = bounds.width() / 2;
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
		paint.setColor(initialsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The text size is two thirds of the radius; for example, a 96 px wide bound gives radius
		// 48 and text size 32.
		paint.setTextSize(2 * radius / 3f);

		// Any type other than group or oneOnOne draws only the circle.
		if ("group".equals(type)) {

			String initials = context.getResources().getString(StringIds3.conversation_group_initials);
			// Exactly the first three characters are measured and drawn, so the group string needs
			// at least three characters.
			paint.getTextBounds(initials, 0, 3, textBounds);
			// The baseline is the center plus half the measured text height, which centers the
			// glyphs vertically.
			canvas.drawText(initials, 0, 3, bounds.centerX(), bounds.centerY() + textBounds.height() / 2, paint);

		} else if ("oneOnOne".equals(type)) {

			String initials = UiUtils.initials(name.trim()).toString();
			// Two characters are drawn here, so the initials string needs at least two characters.
			paint.getTextBounds(initials, 0, 2, textBounds);
			canvas.drawText(initials, 0, 2, bounds.centerX(), bounds.centerY() + textBounds.height() / 2, paint);
		}

	}

	private void drawPlaceholder(Canvas canvas) {
		// The bitmap is decoded on every draw, then centered by subtracting half its width and
		// height.
		Bitmap mark = BitmapFactory.decodeResource(context.getResources(), DrawableIds.check_mark);
		Rect bounds = getBounds();
		paint.setColor(0xFF888888);
		final int radius = bounds.width() / 2;
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
		canvas.drawBitmap(mark, bounds.centerX() - mark.getWidth() / 2, bounds.centerY() - mark.getHeight() / 2, null);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

}
