/*
 * Displays a list of StoreApp rows whose layout follows an AppsLineConfig: it starts hidden, and
 * set() stores the list, picks a layout manager from the config's view type, installs a fresh
 * adapter and fades the view in. The adapter reads the same config when creating and binding rows,
 * so setConfig must come before set(), as AppsLine.setApps does. Visibility changes are 300 ms
 * alpha fades; animationIsRun is raised while one runs, and setVisible ignores requests during
 * that time while show() and gone() do not check it. Row taps go to the StoreHelper, which must be
 * set before any row is tapped.
 */
package com.cybetec.store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AppsRecyclerView extends RecyclerView {

    private static final String TAG = "AppsView";
    private StoreHelper storeHelper;
    private Context context = null;
    /**
     * Held by reference and read by the adapter on every bind and count; it starts empty, so a
     * count before set() is 0.
     */
    private List<StoreApp> list = new ArrayList<>();
    AppsLineConfig config = new AppsLineConfig();
    /**
     * Raised in onAnimationStart and cleared in onAnimationEnd of each fade; only setVisible reads
     * it.
     */
    private boolean animationIsRun = false;


    public AppsRecyclerView(Context context) {
        super(context);
        init();
    }

    public AppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AppsLineConfig getConfig() {
        return config;
    }

    public void setConfig(AppsLineConfig config) {
        this.config = config;
    }

    private boolean isDetail() {
        return getConfig().getViewType() == StoreViewType.VERTICAL_DETAIL;
    }

    public void setStoreHelper(StoreHelper storeHelper) {
        this.storeHelper = storeHelper;
    }

    /**
     * Starts GONE so show() has a hidden state to fade from once set() delivers data.
     */
    void init() {
        Log.d(TAG, "init: ");
        context = getContext();
        setVisibility(GONE);
    }

    /**
     * Ignored while a fade is running, so rapid calls cannot start a second fade over an
     * unfinished one; showing a view that is already VISIBLE, or hiding one that is GONE, also
     * does nothing.
     */
    public void setVisible(boolean show) {
        Log.d(TAG, "setVisible: " + animationIsRun);
        if (!animationIsRun) {
            if (show) {
                if (getVisibility() == GONE) {
                    animate()
                            .alphaBy(0f)
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    animationIsRun = true;
                                    Log.d(TAG, "onAnimationStart: VISIBLE");
                                    // Made visible as the fade starts, since a GONE view would not
                                    // draw the alpha change.
                                    setVisibility(VISIBLE);

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    clearAnimation();
                                    animationIsRun = false;
                                }
                            });
                }
            } else {
                if (getVisibility() == VISIBLE) {
                    animate().alphaBy(1f)
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    clearAnimation();
                                    Log.d(TAG, "onAnimationEnd: GONE");
                                    // Set to GONE only after the fade ends, so the list stays on
                                    // screen while it fades out and then stops taking layout
                                    // space.
                                    setVisibility(GONE);
                                    animationIsRun = false;
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    animationIsRun = true;
                                }
                            });
                }
            }
        }
    }

    /**
     * Same fade-in as setVisible(true) without the animationIsRun check; it still acts only while
     * the view is GONE, so during a fade-out, when the view is still VISIBLE, it does nothing.
     */
    public void show() {
        Log.d(TAG, "show: ");
        if (getVisibility() == GONE) {
            animate()
                    .alphaBy(0f)
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animationIsRun = true;
                            Log.d(TAG, "onAnimationStart: VISIBLE");
                            setVisibility(VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            clearAnimation();
                            animationIsRun = false;
                        }
                    });
        }
    }

    /**
     * Fade-out counterpart of show(), likewise skipping the animationIsRun check and acting only
     * while the view is VISIBLE.
     */
    public void gone() {
        Log.d(TAG, "show: ");
        if (getVisibility() == VISIBLE) {
            animate()
                    .alphaBy(1f)
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            clearAnimation();
                            Log.d(TAG, "onAnimationEnd: GONE");
                            setVisibility(GONE);
                            animationIsRun = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animationIsRun = true;
                        }
                    });
        }
    }


    /**
     * Example: AppsLineConfig.grid(3) yields a GridLayoutManager with 3 spans; VERTICAL_DETAIL and
     * VERTICAL_NO_DETAIL yield a vertical LinearLayoutManager; HORIZONTAL, and any other value, a
     * horizontal one.
     */
    public void set(List<StoreApp> list) {
        this.list = list;
        Log.d(TAG, "set: ");
        if (getConfig().getViewType() == StoreViewType.GRID) {
            GridLayoutManager manager = new GridLayoutManager(context, getConfig().getColumn());
            this.setLayoutManager(manager);
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(context);
            if (getConfig().getViewType() == StoreViewType.VERTICAL_DETAIL ||
                    getConfig().getViewType() == StoreViewType.VERTICAL_NO_DETAIL) {
                manager.setOrientation(LinearLayoutManager.VERTICAL);

            } else {
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            }
            this.setLayoutManager(manager);
        }
        // A new adapter on each call drops the old row views, so even an equal list is rebound
        // from scratch; show() then fades the view in if it was hidden.
        this.setAdapter(new AppAdapter());
        show();
    }

    private class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

        public AppAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view;
            ViewHolder holder;
            if (getConfig().getViewType() == StoreViewType.HORIZONTAL ||
                    getConfig().getViewType() == StoreViewType.VERTICAL_DETAIL ||
                    getConfig().getViewType() == StoreViewType.VERTICAL_NO_DETAIL) {

            } else if (getConfig().getViewType() == StoreViewType.GRID) {

            }
            if (isDetail()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_view_detail, parent, false);
                holder = new ViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_view_no_detail, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final AppAdapter.ViewHolder holder, int position) {
            // The list is indexed directly; positions run from 0 to getItemCount() minus 1.
            final StoreApp data = list.get(position);
            holder.name.setText(data.getName());
            holder.description.setText(data.getDescription());
            // With a null icon no load is started, so a recycled holder's image is cleared.
            if (data.getIcon() != null) {
                Glide.with(context)
                        .load(data.getIcon())
                        .error(R.drawable.error_app)
                        .crossFade()
                        .into(holder.icon);
            } else {
                Glide.clear(holder.icon);
                holder.icon.setImageDrawable(null);
            }
            // Only detail rows fill the info field, capped at one line; no-detail rows leave it
            // untouched.
            if (isDetail()) {
                holder.info.setMaxLines(1);
                holder.info.setText(data.getInfo());
            }
            // A new listener on each bind captures the current item, so a recycled row opens the
            // app it now shows rather than the one it showed before.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storeHelper.showApp(data);
                }
            });
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the child views once per inflated row, so binding does not search the view tree
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView name;
            public final ImageView icon;
            public final TextView info;
            public final TextView description;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                name = view.findViewById(R.id.name);
                info = view.findViewById(R.id.info);
                description = view.findViewById(R.id.description);
                icon = view.findViewById(R.id.icon);
            }
        }
    }
}
