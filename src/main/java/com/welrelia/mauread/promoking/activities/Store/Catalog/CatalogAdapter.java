/*
 * Backs a catalog RecyclerView whose row 0 is a banner and whose other rows show publications from
 * a list. Adapter position p shows list item p - 1, so the row count is size + 1. Each position is
 * its own view type, so onCreateViewHolder gets the position and builds either the banner or a
 * publication row. Mutators change the shared list and then send a change notice, except
 * addListPublication, which sends none. Helpers toggle caller-supplied loading and empty views,
 * and one exposes a Publication DAO through ORMLite's OpenHelperManager.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.views.BannerHolderView;
import com.welrelia.mauread.promoking.views.ContentRowCatalog;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface UpdateRecycler{
        void reloadData();
    }
    UpdateRecycler updateRecycler;
    List<Publication> publicationList;
    Context _context;
    /**
     * Last banner holder created, returned by getViewholder.
     */
    BannerViewHolder viewholder;
    CatalogViewHolder holder;
    Publication _publication;
    BannerHolderView  holderView;
    Publication.DownloadProgressListener downloadProgressListener;

    public CatalogAdapter(Context context, List<Publication> publications){
        _context = context;
        publicationList = publications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
        RecyclerView.ViewHolder viewholder;

        if(position == 0){
             holderView = new BannerHolderView(_context);
            // Read once, before the view is attached; the listener below checks this captured
            // value, not the params the view has at draw time.
            final ViewGroup.LayoutParams lp = holderView.getLayoutParams();
            // Runs once, just before the banner is first drawn: in a staggered grid it is made to
            // span every column, and the span assignments are recomputed. The listener then
            // removes itself.
            holderView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                                sglp.setFullSpan(true);
                                holderView.setLayoutParams(sglp);
                                StaggeredGridLayoutManager lm =
                                        (StaggeredGridLayoutManager) ((RecyclerView)parent).getLayoutManager();
                                lm.invalidateSpanAssignments();
                            }

                            holderView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });

            this.viewholder = new BannerViewHolder(holderView, _context);
            // The local variable shadows the field, so both are set to the same holder.
            viewholder = this.viewholder;
        }else {
           Publication publication  =  publicationList.get(position -1);
            ContentRowCatalog contentRowCatalog = new ContentRowCatalog(_context);
            viewholder = new CatalogViewHolder(publication, contentRowCatalog);
    }

        return viewholder;
    }

    public BannerViewHolder getViewholder(){
        return viewholder;
    }

    public BannerHolderView getHolderView(){
        return  holderView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          // The banner row has nothing to bind; other rows are rebound with the publication one
          // index back.
          if(position != 0){
              ((CatalogViewHolder)holder).initViewHolder(((CatalogViewHolder) holder), publicationList.get(position - 1));
          }

    }

    public void setUpdateRecycler(UpdateRecycler updateRecycler){
        this.updateRecycler = updateRecycler;
    }

    public void updateAdapter(List<Publication> publications){
       // A null argument keeps the current list. Otherwise the caller's list object is stored, not
       // copied, so the caller's later changes show in the adapter.
       publicationList = publications == null ? publicationList : publications;
       notifyDataSetChanged();
    }

    public void loadMore(List<Publication> more){
         // Appends into the stored list, which is the caller's own list object. The new rows are
         // inserted after the old ones and the banner, e.g. 10 + 5 gives (11, 5).
         int adapterCount  = publicationList.size();
        for (Publication pub : more) {
            publicationList.add(pub);
        }
         int newCount = publicationList.size();
         notifyItemRangeInserted(adapterCount + 1, newCount - adapterCount);
    }

    /**
     * The first publication with a matching id is swapped in at the same index, keeping the order.
     * A full refresh is sent even when nothing matched.
     */
    public void replaceItem(Publication replacement){
        int index = -1;
        for(int i=0; i< publicationList.size(); i++){
            if(replacement.getPublicationId() == publicationList.get(i).getPublicationId()){
                index = i;
                break;
            }
        }
        if(index >= 0) {
            publicationList.remove(index);
            publicationList.add(index, replacement);
        }
        notifyDataSetChanged();

    }

    void updateViewHolder(Publication publication){
        // The value is a list index, while that item's adapter row is index + 1 because of the
        // banner. No match refreshes no row.
        int publicationPosition = getPublicationPosition(publication);
        if (publicationPosition >= 0) {
            notifyItemChanged(publicationPosition + 1);
        }
    }

    /**
     * Returns the index of the last match, not the first, since the loop has no break; e.g. ids
     * [4, 7, 4] with id 4 give 2. No match gives -1.
     */
    int getPublicationPosition(Publication publication){
        int pos = -1;
        for(int i=0; i< publicationList.size(); i++){
            if(publication.getPublicationId() == publicationList.get(i).getPublicationId()){
                pos = i;
            }
        }
        return  pos;
    }
    @Override
    public int getItemViewType(int position) {
        // Every position gets its own type, e.g. position 5 is type 5, so a row is never reused
        // for a row at another position.
        return position;
    }

    @Override
    public int getItemCount() {
        // The extra row is the banner, so an empty list still gives a count of 1.
        return publicationList.size() + 1;
    }

    private View emptyView;
    private View loadingProgress;

    /**
     * Static, so one value is shared by every adapter instance.
     */
    private static RelativeLayout layoutLoadingProgress;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * get empty view
     */
    public View getEmptyView() {
        return emptyView;
    }

    public void setLoadingProgress(RelativeLayout view){
        layoutLoadingProgress = view;
    }

    /**
     * Hides the stored empty view and shows the given loading layout; a null for either is
     * skipped.
     */
    public void startLoadingProgress(View loadingLayout) {

        if (getEmptyView() != null) {

            getEmptyView().setVisibility(View.GONE);
        }
        if (loadingLayout != null) {

            loadingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @description stop loading progress bar
     */
    public void stopLoadingProgress(View loadingLayout) {
        if (loadingLayout != null) {

            loadingLayout.setVisibility(View.GONE);
        } else {

            Log.i(BaseUtils.TAG, "loading progress is null");
        }
    }


    public void checkEmptyView(View emptyView) {

        // Checks the view passed in, which may differ from the stored emptyView field.
        if (emptyView != null) {
            try {
                // getItemCount() includes the banner row, so the publications themselves are
                // counted.
                if (publicationList.size() == 0) {

                    emptyView.setVisibility(View.VISIBLE);
                } else {

                    emptyView.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the emptyView stored by setEmptyView; any exception is printed and not rethrown.
     */
    public void stopLoadingHideEmptyView(View loadingLayout){
        try {
           stopLoadingProgress(loadingLayout);
            checkEmptyView(emptyView);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The list is changed on the caller's thread, and only the notice is posted to the UI thread.
     * The context must be an Activity or the cast throws.
     */
    public void addPublication(Publication publication){

        publicationList.add(publication);

        ((Activity)_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               notifyDataSetChanged();

            }
        });

    }

    /**
     * OpenHelperManager hands out one shared helper per process and counts each getHelper call.
     */
    protected static DatabaseHelper getHelper(Context context)
    {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public RuntimeExceptionDao<Publication, Integer> getPublicationDao(Context context)
    {
        DatabaseHelper helper = getHelper(context);
        return helper.getNewspaperRuntimeDao();

    }

    /**
     * Refills the same list object, so the caller's list sees the change, and sends no notice.
     * Passing the stored list itself clears it first, so it ends up empty.
     */
    public void addListPublication(List<Publication> listPublications){
        publicationList.clear();
        publicationList.addAll(listPublications);
    }
}
