/*
 * Lists reimbursement attachment categories with name, file count and a thumbnail. Each category's
 * value is used as the image URI. When its extension is jpeg, jpg or png the image is loaded into
 * the icon through Universal Image Loader; otherwise a placeholder is shown. Tapping a category
 * stores it in GlobalState and then asks the ReimbursementDetailsFragment to show that category's
 * files.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import app.config.GlobalState;
import ph.NamedValue;
import app.attachment.image.ReimbursementDetailsFragment;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;

public class ImageCategoryAdapter extends RecyclerView.Adapter<ImageCategoryAdapter.ImageCategoryViewHolder> {
    private List<NamedValue> categories;
    private ReimbursementDetailsFragment listener;

    public ImageCategoryAdapter(List<NamedValue> categories, ReimbursementDetailsFragment listener){
        this.categories = categories;
        this.listener = listener;
    }

    public class ImageCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryView, countView;
        RoundedImageView iconView;
        public ImageCategoryViewHolder(View view){
            super (view);
            countView = (TextView) view.findViewById(R.id.txtCount);
            categoryView = (TextView) view.findViewById(R.id.txtCategory);
            iconView = (RoundedImageView) view.findViewById(R.id.imgIcon);
        }
    }


    /**
     * Built once per adapter and reused for every thumbnail, caching loaded images both in memory
     * and on disk.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    @NonNull
    @Override
    public ImageCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_category_list, parent, false);
        ImageCategoryViewHolder myViewHolder = new ImageCategoryViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageCategoryViewHolder holder, int position) {
        NamedValue category = categories.get(position);
        holder.categoryView.setText(StringUtils.toTitleCase(category.getName()));
        // Only a count of exactly 1 is singular; 0 and 2 both read "files".
        if (category.getCount() == 1){
            holder.countView.setText(category.getCount() + " file");
        }else{
            holder.countView.setText(category.getCount() + " files");
        }

        // Takes the text from the last dot onward and drops the dot. For example,
        // ".../receipt.JPG" gives "JPG", which then matches case-insensitively below.
        String fileType = category.getValue().substring(category.getValue().lastIndexOf(".")).replace(".", "");

        if (fileType.equalsIgnoreCase("jpeg") ||
                fileType.equalsIgnoreCase("jpg") ||
                (fileType.equalsIgnoreCase("png"))){
            // displayImage loads asynchronously and sets the result on the given view.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(category.getValue(), holder.iconView, imageOptions);
        }else{
            // placeholder icon for files that are not images
            holder.iconView.setImageResource(R.drawable.file_placeholder);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GlobalState is set before the fragment is called, so it already holds this
                // category when showCategoryFiles runs.
                GlobalState.setImageCategory(category);
                listener.showCategoryFiles(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

}
