/*
 * Overlay that shows queued messages one at a time, each a speaker's face and name above a text,
 * plus a background picture. The message queue holds alternating speaker and content entries,
 * speaker first; post pushes the Message process, which calls Process.stop() and on the UI thread
 * takes one pair and shows the view. A click removes that process and calls Process.start(). The
 * Background process takes one resource id from its own queue, swaps the picture and removes
 * itself.
 */
package cyberix.product.amegashitashiru.gui;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.process.Process;

@SuppressLint("ViewConstructor")
public final class MessageView extends RelativeLayout implements View.OnClickListener
{
	final ImageView image;
	final TextView caption, text;
	final Message message;
	final Background background;

	public MessageView(Game game)
	{
		super(game);
		LayoutInflater.from(game).inflate(R.layout.view_message, this, true);
		this.image = (ImageView) this.findViewById(R.id.messageImage);
		this.image.setVisibility(View.VISIBLE);
		this.caption = (TextView) this.findViewById(R.id.messageCaption);
		this.text = (TextView) this.findViewById(R.id.messageText);
		this.setOnClickListener(this);
		// Inner processes are bound to this view so they can reach its child views.
		this.message = this.new Message();
		this.background = this.new Background();
		// Hidden until the first message is shown.
		this.setVisibility(View.GONE);
	}

	@Override public void onClick(View v)
	{
		this.message.remove();
		Process.start();
	}

	public void post(Object speaker, CharSequence content)
	{
		// Adding content and then speaker at the front leaves the pair speaker-first, and the
		// newest pair is shown next.
		this.message.objects.addFirst(content);
		this.message.objects.addFirst(speaker);
		this.message.push();
	}

	public void postPuppet(Object speaker, CharSequence content)
	{
		int index = 0;
		// Skips leading pairs whose speaker is a Man and inserts before the first other pair.
		while (index < this.message.objects.size() && this.message.objects.get(index) instanceof Man)
			index += 2;
		this.message.objects.add(index, content);
		this.message.objects.add(index, speaker);
		this.message.push();
	}

	public void post(int id)
	{
		// Resource ids are taken newest first.
		this.background.bitmaps.addFirst(id);
		this.background.push();
	}

	final class Background extends Process
	{
		final LinkedList<Integer> bitmaps = new LinkedList<Integer>();

		@Override public void process()
		{
			// The view is changed on the UI thread, like Message's.
			((Game) MessageView.this.getContext()).runOnUiThread(new Runnable() {
				@Override public void run()
				{
					final ImageView bg = (ImageView) MessageView.this.findViewById(R.id.messageBackground);
					// The old bitmap is recycled before the new one replaces it.
					if (bg.getDrawable() != null && ((BitmapDrawable) bg.getDrawable()).getBitmap() != null)
						((BitmapDrawable) bg.getDrawable()).getBitmap().recycle();
					try
					{
						// On an empty queue poll gives null, unboxing throws, and the background
						// is cleared.
						bg.setImageBitmap(BitmapFactory.decodeResource(Game.resources(), Background.this.bitmaps.poll()));
					} catch (Exception e)
					{
						bg.setImageDrawable(null);
					}
				}
			});
			// Runs at once on the calling thread, not after the posted change.
			this.remove();
		}
	}

	final class Message extends Process
	{
		final LinkedList<Object> objects = new LinkedList<Object>();

		@Override public void process()
		{
			// Paired with Process.start() in onClick.
			Process.stop();
			((Game) MessageView.this.getContext()).runOnUiThread(new Runnable() {
				@Override public void run()
				{
					// 既存の顔画像を削除
					final BitmapDrawable bd = (BitmapDrawable) MessageView.this.image.getDrawable();
					// The previous face bitmap is recycled before a new image is set.
					if (bd != null && bd.getBitmap() != null) bd.getBitmap().recycle();
					// 新しい画像を取得
					Object polled = Message.this.objects.poll();
					if (polled instanceof Man)
					{
						MessageView.this.image.setImageBitmap(((Man) polled).getImage());
						MessageView.this.caption.setText(polled.toString());
						// The laid-out width of the image, so the caption and text start 10 pixels
						// past the face.
						final int width = MessageView.this.image.getWidth();
						MessageView.this.caption.setPadding(width + 10, 0, 0, 0);
						MessageView.this.text.setPadding(width + 10, 0, 0, 0);
					}
					else if (polled == null)
					{
						MessageView.this.caption.setPadding(10, 0, 0, 0);
						MessageView.this.text.setPadding(10, 0, 0, 0);
						MessageView.this.image.setImageBitmap(null);
						MessageView.this.caption.setText(R.string.captionReport);
					}
					polled = Message.this.objects.poll();
					// Content that is not a CharSequence leaves the previous text.
					if (polled instanceof CharSequence) MessageView.this.text.setText((CharSequence) polled);
					MessageView.this.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
