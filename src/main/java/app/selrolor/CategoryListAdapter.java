/*
 * Shows image categories in rows, each with a title-cased name, a file count and an icon loaded
 * from the item's value. Tapping a row stores that category in UserSession and then asks the
 * request-details fragment to show it. The fragment can therefore read the selected category from
 * the session as well as from the argument.
 */
package app.selrolor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.config.UserSession;
import app.loa.request.LoaRequestDetailsFragment;
import ph.NamedValue;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
    private List<NamedValue> categories;
    /**
     * One options object is shared by every row; memory and disk caching lets a recycled row reuse
     * an icon that was already fetched.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private LoaRequestDetailsFragment listener;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        TextView countText;
        RoundedImageView icon;

        public CategoryViewHolder(View view) {
            super(view);
            this.countText = (TextView) view.findViewById(R.id.txtCount);
            this.categoryName = (TextView) view.findViewById(R.id.txtCategory);
            this.icon = (RoundedImageView) view.findViewById(R.id.imgIcon);
        }
    }

    public CategoryListAdapter(List<NamedValue> categories, LoaRequestDetailsFragment loaRequestDetailsFragment) {
        this.categories = categories;
        this.listener = loaRequestDetailsFragment;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates the same category layout; the holder looks up the count, name and
        // icon views once, so binding does no lookups.
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_image_category_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder categoryViewHolder, int position) {
        final NamedValue namedValue = this.categories.get(position);
        categoryViewHolder.categoryName.setText(StringUtils.toTitleCase(namedValue.getName()));
        // Only a count of exactly 1 takes the singular: 1 gives "1 file", while 0 gives "0 files"
        // and 3 gives "3 files".
        if (namedValue.getCount() == 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(namedValue.getCount());
            sb.append(" file");
            categoryViewHolder.countText.setText(sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(namedValue.getCount());
            sb.append(" files");
            categoryViewHolder.countText.setText(sb.toString());
        }
        // getValue() is used as the image URI, and the loader fills this icon view asynchronously
        // with the same cache options for every row.
        ImageLoader.getInstance().displayImage(namedValue.getValue(), categoryViewHolder.icon, this.imageOptions);
        categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is set before the callback, so whatever the fragment opens already
                // finds the selected category there.
                UserSession.setImageCategory(namedValue);
                listener.showImageCategory(namedValue);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }
}
