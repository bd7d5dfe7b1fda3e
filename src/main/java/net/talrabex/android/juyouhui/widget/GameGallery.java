/*
 * Shows one card as a paged gallery: a view pager with one cover fragment per image, a title, and
 * an introduction text that changes with the page. The host must call setFragmentManager before
 * setCard, because setCard wires the widget against the adapter created there. setCard splits the
 * card's article into sentences and spreads them over as many pages as there are images. It keeps
 * the per-page texts in mParagraphs, which the sliding listener indexes by page position. Clicking
 * a cover opens a full-screen gallery fragment, and detaching from the window removes the
 * fragments this view added.
 */
package net.talrabex.android.juyouhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.activity.GamePushActivity;
import net.talrabex.android.juyouhui.fragment.FragmentFullGallery;
import net.talrabex.android.juyouhui.fragment.FragmentGallery;
import net.talrabex.android.juyouhui.model.Card;
import net.talrabex.common.download.AppDownloadManager;
import net.talrabex.common.download.model.AppModel;

public class GameGallery extends RelativeLayout {

	private static final String TAG = GameGallery.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	private Activity mActivity;

	private Context mContext;

	private TextView mIntroduction;
	private AdvancedViewPager mAdvancedViewPager;
	private FragmentPagerAdapter mFragmentPagerAdapter;
	private FragmentManager mFragmentManager;
	private Card mCard;
	private AppDownloadManager mAppDownloadManager;

	/**
	 * One cover fragment per card image, in image order; a pager position is an index into this
	 * list.
	 */
	private List<FragmentGallery> mFragmentGalleries;
	private FragmentFullGallery mFragmentFullGallery;
	/**
	 * Introduction text per page, one entry per image, so pager positions index it directly.
	 */
	private List<String> mParagraphs;

	/**
	 * Sentence terminators used to split the article: the full-width full stop and the full-width
	 * exclamation mark.
	 */
	private static final String J_CHARACTER = "。";
	private static final String G_CHARACTER = "！";

	public GameGallery(Context context) {
		this(context, null);
		mContext = context;
	}

	public GameGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initGameGallery();
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		if (fragmentManager == null) {
			throw new NullPointerException("fragmentManager cannot be null");
		}
		mFragmentManager = fragmentManager;
		// The adapter reads mFragmentGalleries on every call, so fragments added later appear
		// after notifyDataSetChanged.
		mFragmentPagerAdapter = new FragmentPagerAdapter(mFragmentManager) {

			@Override
			public Fragment getItem(int position) {

				return (mFragmentGalleries == null || mFragmentGalleries.size() == 0) ? null
						: mFragmentGalleries.get(position);
			}

			@Override
			public int getCount() {
				return mFragmentGalleries == null ? 0 : mFragmentGalleries.size();
			}
		};
	}

	public void setCard(Card card) {
		if (card == null) {
			throw new NullPointerException("card cannot be null or empty");
		}
		mCard = card;
		// The article is split before any fragment is made; the split reads the image count itself
		// to decide how many pages there are.
		divideIntroductionPage(mCard.getArticle());
		int count = 0;
		if (mCard.getImages() != null) {
			count = mCard.getImages().size();
		}
		for (int i = 0; i < count; i++) {
			mFragmentGalleries.add(FragmentGallery.newInstance(i, mCard.getImages().get(i), false));
		}
		// initWidget throws if no adapter exists, so setFragmentManager must already have been
		// called by this point.
		initWidget();
		if (mFragmentManager == null) {
			throw new NullPointerException("please call setFragmentManager() first.");
		}
		mFragmentPagerAdapter.notifyDataSetChanged();
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	private void initGameGallery() {
		mFragmentGalleries = new ArrayList<FragmentGallery>();
		LayoutInflater.from(getContext()).inflate(R.layout.game_gallery, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Removes the cover and full-screen fragments; commitAllowingStateLoss lets this run even
		// after the host has saved its state, where commit would throw.
		releaseCoverFragments();

	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	private void initWidget() {

		mAdvancedViewPager = (AdvancedViewPager) findViewById(R.id.game_details_view_pager);
		if (mFragmentPagerAdapter == null) {

			throw new NullPointerException("please call setFragmentManager() first.");
		}
		mAdvancedViewPager.setAdapter(mFragmentPagerAdapter);
		mAdvancedViewPager.setOnSlidingListener(new AdvancedViewPager.OnSlidingListener() {

			@Override
			public void onSlidingStart(int fromPosition) {
				if (mFragmentGalleries != null) {
					// Stops the leaving page's scale animation; onSlidingEnd starts it only on the
					// page that settles.
					mFragmentGalleries.get(fromPosition).stopScaleAnimation();
				}
			}

			@Override
			public void onSlidingStateChanged(int state, int position) {

			}

			@Override
			public void onLeftSliding(int position, float originalPositionOffset,
					float modifiedPositionOffset, int originalPositionOffsetPixels,
					int modifiedPositionOffsetPixels) {
				// Uses the drag offset as the introduction's alpha, so the old text fades while a
				// new page comes in.
				transformation(modifiedPositionOffset);

			}

			@Override
			public void onRightSliding(int position, float originalPositionOffset,
					float modifiedPositionOffset, int originalPositionOffsetPixels,
					int modifiedPositionOffsetPixels) {
				transformation(modifiedPositionOffset);
			}

			@Override
			public void onSlidingEnd(int toPosition) {
				// here you can start all animations for cur cover image.
				if (mIntroduction != null && mParagraphs != null) {
					// Page position and paragraph index line up because both lists are sized by
					// the image count.
					mIntroduction.setText(mParagraphs.get(toPosition));
				}
				// Restores full opacity after the drag faded the text.
				transformation(1);
				if (mFragmentGalleries != null) {
					mFragmentGalleries.get(toPosition).startScaleAnimation();
				}
			}
		});

		TextView name = (TextView) findViewById(R.id.game_details_name);
		name.setText(mCard.getTitle());

		mIntroduction = (TextView) findViewById(R.id.game_details_introduction);
		// Shows the first page's text, matching the pager's starting position.
		if (mParagraphs != null) {
			mIntroduction.setText(mParagraphs.get(0));
		}

		ViewPagerPointer viewPagerPointer = (ViewPagerPointer) findViewById(R.id.game_details_view_pager_pointer);
		if (mAdvancedViewPager != null) {
			viewPagerPointer.bindViewPager(mAdvancedViewPager);
		}

		int count = mFragmentGalleries.size();
		for (int i = 0; i < count; i++) {
			// Each cover opens the full gallery at its own index; tmpI is final so the anonymous
			// listener can capture it.
			final int tmpI = i;
			mFragmentGalleries.get(i).setOnCoverClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFullGallery(tmpI);
				}
			});
		}
		CheckBox select = (CheckBox) findViewById(R.id.is_foreign);
		select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checked stores type 1 on the card, unchecked stores type 0.
					mCard.setType(1);
				} else {
					mCard.setType(0);
				}

			}
		});
		ImageView share = (ImageView) findViewById(R.id.game_details_share);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				showShareDialog();
			}
		});

		ImageView download = (ImageView) findViewById(R.id.game_details_download);
		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showDownloadAnimation();
				mAppDownloadManager = AppDownloadManager.getInstance(mContext);
				AppModel model = new AppModel();
				// Spaces in the title become underscores to form the app name passed to the
				// download manager.
				model.setAppName(mCard.getTitle().replace(" ", "_"));
				model.setDownloadUrl(mCard.getDownloadURL());

				mAppDownloadManager.downloadApp(model);
			}
		});
	}

	private void showFullGallery(int position) {
		// Opens at the clicked image by adding the fragment into game_push_full_screen_container
		// with a slide animation, then tells the activity when it is a GamePushActivity.
		mFragmentFullGallery = FragmentFullGallery.newInstance(mCard.getImages(), position);

		mFragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_top_in, R.anim.fragment_bottom_out)
				.add(R.id.game_push_full_screen_container, mFragmentFullGallery,
						FragmentFullGallery.class.getSimpleName()).commit();

		if (mActivity != null && mActivity instanceof GamePushActivity) {
			((GamePushActivity) mActivity).setFullGallery(true);
		}
	}

	/**
	 * The value is used directly as alpha, where 1 is fully opaque.
	 */
	private void transformation(float value) {
		if (mIntroduction != null) {
			mIntroduction.setAlpha(value);
		}
	}

	private void releaseCoverFragments() {
		if (mFragmentGalleries != null && mFragmentGalleries.size() != 0) {
			for (FragmentGallery fragmentGallery : mFragmentGalleries) {
				mFragmentManager.beginTransaction().remove(fragmentGallery).commitAllowingStateLoss();
			}
		}
		if (mFragmentFullGallery != null) {
			mFragmentManager.beginTransaction().remove(mFragmentFullGallery).commitAllowingStateLoss();
		}

	}

	/**
	 * Counts sentences as the pieces from both splits minus one. For "A。B！C", splitting on 。 gives
	 * 2 pieces and on ！ gives 2, so 3. Trailing empty pieces are dropped, so "A。B！" gives 2+1-1 =
	 * 2.
	 */
	private int getParagraphCount(String article) {
		int jCount = article.split(J_CHARACTER).length;
		int gCount = article.split(G_CHARACTER).length;
		int paragraphCount = jCount + gCount - 1;
		return paragraphCount;
	}

	/**
	 * Spreads paragraphCount over pageCount pages as evenly as possible, giving one extra to each
	 * of the first remainder pages: 7 over 3 gives [3, 2, 2], and 2 over 3 gives [1, 1, 0].
	 * pageCount must be positive; zero makes the division throw ArithmeticException.
	 */
	private int[] getGroups(int paragraphCount, int pageCount) {
		int[] group = new int[pageCount];
		int cNum = paragraphCount / pageCount;
		int yNum = paragraphCount % pageCount;
		for (int i = 0; i < pageCount; i++) {
			group[i] = cNum;
			if (i < yNum) {
				group[i]++;
			}
		}
		return group;
	}

	/**
	 * Cuts the article into paragraphCount pieces, each ending at whichever terminator comes first
	 * after currentIndex and keeping that terminator. For "A。B！C" this gives "A。", then "B！", then
	 * the tail "C".
	 */
	private List<String> getTotalParagraphs(String article, int paragraphCount) {
		List<String> paragraphs = new ArrayList<String>();
		int currentIndex = 0;
		for (int i = 0; i < paragraphCount; i++) {
			int jIndex, gIndex;
			jIndex = article.indexOf(J_CHARACTER, currentIndex);
			gIndex = article.indexOf(G_CHARACTER, currentIndex);
			// The two indexes can only be equal when both are -1, meaning no terminator remains;
			// on the last pass the rest of the text becomes the final piece.
			if (jIndex == gIndex && (i == paragraphCount - 1)) {
				paragraphs.add(article.substring(currentIndex, article.length()).trim());
			} else if (jIndex == -1) {
				paragraphs.add(article.substring(currentIndex, ++gIndex).trim());
				currentIndex = gIndex;
			} else if (gIndex == -1) {
				paragraphs.add(article.substring(currentIndex, ++jIndex).trim());
				currentIndex = jIndex;
			} else {
				if (jIndex < gIndex) {
					paragraphs.add(article.substring(currentIndex, ++jIndex).trim());
					currentIndex = jIndex;
				} else {
					paragraphs.add(article.substring(currentIndex, ++gIndex).trim());
					currentIndex = gIndex;
				}
			}
		}
		return paragraphs;
	}

	/**
	 * Joins consecutive paragraphs into one text per page. A page starts at the sum of the earlier
	 * group sizes, so with groups [3, 2, 2] page 1 takes paragraphs 3 and 4. A page with no
	 * paragraphs gets a fixed filler line instead.
	 */
	private List<String> getFinalParagraphs(List<String> totalParagraphs, int[] groups) {
		List<String> introductions = new ArrayList<String>();
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] == 0) {
				introductions.add("更多游戏尽在【聚游汇】！");
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				int index = 0;
				for (int j = 0; j < i; j++) {
					index += groups[j];
				}
				for (int k = 0; k < groups[i]; k++, index++) {
					stringBuilder.append(totalParagraphs.get(index));
				}
				introductions.add(stringBuilder.toString());
			}
		}
		return introductions;
	}

	private void divideIntroductionPage(String article) {

		// ASCII exclamation marks become full-width so both kinds count as terminators.
		String s = article.replace("!", "！");
		// Delete all spaces.
		s = s.replace(" ", "");
		// Removes all remaining whitespace, including newlines and tabs, so splitting sees one
		// continuous text.
		s = s.replaceAll("\\s*", "").trim();
		int paragraphCount = getParagraphCount(s);
		// Page count is the image count, so the image list must be non-null and non-empty here.
		int[] groups = getGroups(paragraphCount, mCard.getImages().size());
		List<String> totalParagraphs = getTotalParagraphs(s, paragraphCount);
		mParagraphs = getFinalParagraphs(totalParagraphs, groups);
	}

	private void showShareDialog() {
		// Starts a send intent with a text type and no extra content, using the view's context.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/*");
		getContext().startActivity(intent);
	}

	private void showDownloadAnimation() {

	}
}
