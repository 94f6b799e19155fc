/*
 * Mirrors a ViewPager for right-to-left layouts. When RTL is reported at setAdapter time, the
 * given adapter is wrapped in an RtlPagerAdapter that reverses page positions. setCurrentItem,
 * getCurrentItem, fakeDragBy and the page-change listeners translate between the logical order
 * callers use and the reversed order the base class sees, while getAdapter unwraps so callers keep
 * their own adapter. A data-set observer re-syncs the position when the page count changes, moving
 * the pager with suppressNotification set so wrapped listeners stay quiet. Saved state keeps the
 * logical position and RTL flag so a direction change is re-applied on restore.
 */
package com.dordeno.mobile.component.utils.widget.rtl;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

/**
 * A {@link androidx.viewpager.widget.ViewPager} for use along with {@link RtlPagerAdapter} for
 * changes runtime Language direction in an Android App.
 */
public class RtlViewPager extends ViewPager {

    /**
     * Maps each caller listener to the wrapper actually registered with the base class, so
     * removeOnPageChangeListener can find it; it is filled only in RTL mode.
     */
    @NonNull
    public final Map<OnPageChangeListener, PageChangeWrapper> listenerMap = new ArrayMap<>(1);

    /**
     * Non-null from registerAdapterObserver until unregisterAdapterObserver, which stops a second
     * registration on the same wrapper.
     */
    @Nullable
    public DataSetObserver adapterObserver;

    /**
     * True only for the duration of a silent setCurrentItem; PageChangeWrapper drops every
     * callback while it is set.
     */
    public boolean suppressNotification;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRtl() {
        return rtlsupport.RtlHelper.isRtl();
    }

    /**
     * The flag brackets the call so wrapper callbacks raised during it are dropped; item goes
     * through the mirrored setCurrentItem, so it is a logical index.
     */
    private void setCurrentItemWithoutNotification(int item) {
        suppressNotification = true;
        this.setCurrentItem(item, false);
        suppressNotification = false;
    }

    /**
     * Converts between logical and raw indices and is its own inverse. Negative values and LTR
     * mode pass through, and a missing adapter gives 0. The count comes from the unwrapped
     * adapter: with 5 pages, index 1 maps to 5 - 1 - 1 = 3, and 3 maps back to 1.
     */
    public final int mirrorIndex(final int index) {
        if (index < 0 || !isRtl()) {
            return index;
        }

        final PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }

        return adapter.getCount() - index - 1;
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // In RTL the base class receives a wrapper that mirrors positions; in LTR the listener is
        // added as is.
        if (isRtl()) {
            PageChangeWrapper pageChangeWrapper = new PageChangeWrapper(listener);
            listenerMap.put(listener, pageChangeWrapper);
            listener = pageChangeWrapper;
        }

        super.addOnPageChangeListener(listener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // In RTL the registered wrapper is looked up and dropped from listenerMap; only listeners
        // added while RTL was also reported are found, and an unknown one yields null.
        listener = isRtl() ? listenerMap.remove(listener) : listener;
        super.removeOnPageChangeListener(listener);
    }

    public final void registerAdapterObserver(PagerAdapter adapter) {
        // Only wrapping adapters are observed, and only when no observer is held yet; the
        // immediate sync reconciles itemCount with the current count.
        if (adapter instanceof RtlPagerAdapter && adapterObserver == null) {
            RtlPagerAdapter rtlAdapter = (RtlPagerAdapter) adapter;
            adapterObserver = new AdapterDataObserver(rtlAdapter);
            adapter.registerDataSetObserver(adapterObserver);
            RtlPagerAdapter.syncAfterChange(rtlAdapter);
        }
    }

    /**
     * Reads the raw adapter from super, because getAdapter here returns the unwrapped delegate,
     * which never carries this observer.
     */
    public final void unregisterAdapterObserver() {
        final PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof RtlPagerAdapter && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    /**
     * Used by RtlPagerAdapter.syncPosition; itemPosition is a logical index.
     */
    public static void setItemSilently(RtlViewPager pager, int itemPosition) {
        pager.setCurrentItemWithoutNotification(itemPosition);
    }

    public static boolean isSuppressingNotification(RtlViewPager wrapper) {
        return wrapper.suppressNotification;
    }

    /**
     * Returns false when no wrapper is set, as in LTR mode or with a null adapter.
     */
    public boolean refreshWrappedAdapter() {
        if (super.getAdapter() instanceof RtlPagerAdapter) {
            RtlPagerAdapter rtlAdapter = (RtlPagerAdapter) super.getAdapter();
            rtlAdapter.refresh();
            return true;
        }
        return false;
    }

    /**
     * Unwraps an RtlPagerAdapter through getDelegate, so callers and mirrorIndex see the caller's
     * adapter and its count.
     */
    @Override
    @Nullable
    public PagerAdapter getAdapter() {
        final PagerAdapter adapter = super.getAdapter();
        return adapter instanceof RtlPagerAdapter ? ((RtlPagerAdapter) adapter).getDelegate() : adapter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the observer after a detach; if one is already held, the call does nothing.
        registerAdapterObserver(super.getAdapter());
    }

    @Override
    public void onDetachedFromWindow() {
        // Paired with onAttachedToWindow: detaching drops the observer and attaching again
        // restores it.
        unregisterAdapterObserver();
        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // getCurrentItem is already mirrored, so the logical index is saved together with the
        // direction in force.
        return new SavedState(super.onSaveInstanceState(), getCurrentItem(), isRtl());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // state must be the SavedState produced by onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);

        // After a direction change the base restore works from the raw index saved under the old
        // order; reapplying the logical position maps it into the new one, e.g. logical 1 saved in
        // LTR lands on raw 3 in RTL with 5 pages.
        if (savedState.rtlEnabled != isRtl()) {
            this.setCurrentItem(savedState.position, false);
        }
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // Drops the observer of any previous wrapper before it is replaced.
        unregisterAdapterObserver();
        // RTL is sampled once here, so a later direction change takes effect only after setAdapter
        // runs again.
        final boolean isRtlMode = adapter != null && isRtl();
        if (isRtlMode) {
            final RtlPagerAdapter wrapper = new RtlPagerAdapter(adapter);
            registerAdapterObserver(wrapper);
            adapter = wrapper;
        }

        super.setAdapter(adapter);

        // Start from the first page without notifying listeners.
        if (isRtlMode) {
            // Logical 0 maps through mirrorIndex to raw count - 1, so the pager opens on the
            // caller's first page.
            setCurrentItemWithoutNotification(0);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Callers pass logical indices, and the base class receives the mirrored raw index; the
        // one-argument overload below does the same.
        item = mirrorIndex(item);
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        item = mirrorIndex(item);
        super.setCurrentItem(item);
    }

    @Override
    public int getCurrentItem() {
        // Mirrors the raw index back, so callers read the same logical index they set.
        return mirrorIndex(super.getCurrentItem());
    }

    @Override
    public void fakeDragBy(float x) {
        // Because page order is reversed, the drag distance is negated to move toward the same
        // logical neighbour.
        super.fakeDragBy(isRtl() ? -x : x);
    }

    /**
     * Parcelable holding the base state, the logical position and whether RTL was in effect.
     */
    public static class SavedState implements Parcelable {

        /**
         * ClassLoaderCreator lets the framework pass the loader needed to read the nested base
         * state.
         */
        @SuppressWarnings("unused")
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public Parcelable superState;
        public int position;
        public boolean rtlEnabled;

        public SavedState(Parcelable superState, int position, boolean rtlEnabled) {
            this.superState = superState;
            this.position = position;
            this.rtlEnabled = rtlEnabled;
        }

        public SavedState(Parcel source, ClassLoader loader) {
            // Falls back to this class's loader when none is supplied; fields are read in the same
            // order writeToParcel writes them.
            ClassLoader classLoader = loader;
            if (classLoader == null) {
                classLoader = getClass().getClassLoader();
            }
            superState = source.readParcelable(classLoader);
            position = source.readInt();
            rtlEnabled = source.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(superState, flags);
            out.writeInt(position);
            // The boolean travels as one byte, 1 or 0, matching the != 0 test on read.
            out.writeByte(rtlEnabled ? (byte) 1 : (byte) 0);
        }
    }

    /**
     * Inner class so its callbacks can read the outer pager's suppression flag and adapter count.
     */
    public class PageChangeWrapper implements OnPageChangeListener {
        @NonNull
        public final OnPageChangeListener listener;
        /**
         * Last mirrored scroll position passed on; -1 until the first scroll.
         */
        public int lastPosition;

        public PageChangeWrapper(@NonNull OnPageChangeListener listener) {
            this.listener = listener;
            this.lastPosition = -1;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!isSuppressingNotification(RtlViewPager.this)) {
                // While scrolling between raw pages p and p + 1 the base class reports p; in
                // reversed order the logical left page is the mirror of p + 1, so a nonzero offset
                // bumps the position first and the offset is then measured from the other side.
                // With 5 pages, raw 2 at offset 0.3 becomes 3, mirrors to 1, and the offset
                // becomes 0.7.
                if (positionOffset != 0f || positionOffsetPixels != 0) {
                    position++;
                }

                this.lastPosition = mirrorPosition(position);

                // The scroll offset is mirrored as well.
                positionOffset = positionOffset > 0 ? (1 - positionOffset) : positionOffset;

                this.listener.onPageScrolled(this.lastPosition, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!isSuppressingNotification(RtlViewPager.this)) {
                this.listener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!isSuppressingNotification(RtlViewPager.this)) {
                this.listener.onPageSelected(mirrorPosition(position));
            }
        }

        /**
         * Uses the outer getAdapter, so it reads the unwrapped count; with no adapter the position
         * passes unchanged, and unlike mirrorIndex it also flips negative values.
         */
        public final int mirrorPosition(final int position) {
            final PagerAdapter adapter = getAdapter();
            return adapter != null ? adapter.getCount() - position - 1 : position;
        }
    }

    /**
     * Bound to one wrapper; each data-set change runs syncAfterChange on it.
     */
    public static class AdapterDataObserver extends DataSetObserver {

        @NonNull
        public final RtlPagerAdapter adapter;

        public AdapterDataObserver(@NonNull RtlPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            RtlPagerAdapter.syncAfterChange(adapter);
        }
    }

    /**
     * Reverses positions for a delegate adapter; it is inner so syncPosition can move its outer
     * pager.
     */
    public class RtlPagerAdapter extends rtlsupport.DelegatingPagerAdapter {

        /**
         * Page count recorded at construction and replaced by syncPosition whenever the count
         * changes.
         */
        public int itemCount;

        public RtlPagerAdapter(@NonNull PagerAdapter adapter) {
            super(adapter);
            itemCount = adapter.getCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, itemCount - position - 1, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            return super.instantiateItem(container, reversePosition(index));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, reversePosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Negative results, ViewPager's POSITION_UNCHANGED and POSITION_NONE, pass through
            // unchanged; only real indices are mirrored.
            final int position = super.getItemPosition(object);
            return position >= 0 ? reversePosition(position) : position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(reversePosition(position));
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(reversePosition(position));
        }

        /**
         * Index flip over getCount() that is its own inverse: with 4 pages 0 and 3 swap, as do 1
         * and 2.
         */
        public final int reversePosition(int position) {
            return getCount() - position - 1;
        }

        /**
         * If the count differs from itemCount, silently moves the pager to logical index max(0,
         * itemCount - 1) computed from the previous count, then stores the new count; an unchanged
         * count does nothing.
         */
        public final void syncPosition() {
            final int currentItemCount = getCount();
            if (currentItemCount != itemCount) {
                setItemSilently(
                        RtlViewPager.this,
                        Math.max(0, itemCount - 1));
                itemCount = currentItemCount;
            }
        }

        public static void syncAfterChange(RtlPagerAdapter adapter) {
            adapter.syncPosition();
        }
    }
}
