/*
 * Shows one row per NamedValue category, with its title-cased name, a file count and a
 * Base64-decoded icon. Tapping a row stores the category in UserSession and then asks the
 * VisitDetailsFragment to show it, so the session value is already set when showCategory runs.
 */
package app.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.UserSession;
import app.doctor.form.VisitDetailsFragment;

import app.util.AppUtils;
import app.util.StringUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import ph.NamedValue;
import ph.com.caldevio.generalimobilekit.R;

//  adapter for image categories

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Kept by reference, not copied, so getItemCount reads the caller's list size on each call and
     * list changes appear only after a notify call.
     */
    private List<NamedValue> categories;
    private VisitDetailsFragment listener;

    public CategoryAdapter(List<NamedValue> categories, VisitDetailsFragment listener) {
        this.categories = categories;
        this.listener = listener;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView countText, categoryName;
        RoundedImageView icon;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            countText = itemView.findViewById(R.id.txtCount);
            categoryName = itemView.findViewById(R.id.txtCategory);
            icon = itemView.findViewById(R.id.imgIcon);

        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryViewHolder noteImageViewHolder = null;

        //  inflate the view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_category_list, parent, false);
        noteImageViewHolder = new CategoryViewHolder(view);

        return noteImageViewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        NamedValue item = categories.get(position);

        //  bind the values
        holder.categoryName.setText(StringUtils.toTitleCase(item.getName()));
        // Only a count of exactly 1 takes the singular: 1 gives "1 file", while 0 or 3 give "0
        // files" and "3 files".
        if (item.getCount() == 1) {
            holder.countText.setText(item.getCount() + " file");

        } else {
            holder.countText.setText(item.getCount() + " files");

        }

        // getValue holds the icon as Base64 text, which is decoded into a new bitmap on every
        // bind.
        holder.icon.setImageBitmap(AppUtils.decodeBase64Bitmap(item.getValue()));
        holder.icon.setVisibility(View.VISIBLE);

        //  view click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showCategory so that later readers of UserSession.getImageCategory,
                // such as ImageGridAdapter's reload after a delete, get this category.
                UserSession.setImageCategory(item);
                listener.showCategory(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


}
