/*
 * Feeds a RecyclerView with six product tiles, each showing a title and a thumbnail.
 * onCreateViewHolder inflates a tile, ProductViewHolder finds its image and title views, and
 * onBindViewHolder sets the title from titles by position and picks the drawable through a switch
 * on the same position.
 */
package adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.ProductAndServicesActivity;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * One title per tile; an embedded \n splits a long name onto two lines in the TextView. Its
     * six entries match getItemCount and the six cases of the switch.
     */
    String[] titles = {
            "GROUP LIFE",
            "GROUP HEALTH",
            "GROUP PERSONAL\nACCIDENT",
            "GROUP DREAD\nDISEASE",
            "GROUP CREDIT\nLIFE",
            "SINGLE PREMIUM\nGROUP CREDIT LIFE"
    };

    String[] descriptions = {
            "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Praesent lacinia euismod vehicula. Integer ut convallis lacus. Morbi erat odio, pretium nec convallis non, consequat a urna.",
            "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Praesent lacinia euismod vehicula. Integer ut convallis lacus. Morbi erat odio, pretium nec convallis non, consequat a urna.",
            "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Praesent lacinia euismod vehicula. Integer ut convallis lacus. Morbi erat odio, pretium nec convallis non, consequat a urna.",
            "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Praesent lacinia euismod vehicula. Integer ut convallis lacus. Morbi erat odio, pretium nec convallis non, consequat a urna."
    };

    String[] prices = {
            "PHP 999.99",
            "PHP 999.99",
            "PHP 999.99",
            "PHP 999.99"
    };

    ProductAndServicesActivity activity;

    public ProductAdapter(ProductAndServicesActivity productAndServicesActivity) {
        this.activity = productAndServicesActivity;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        holder.titleView.setText(titles[position]);

        // Positions 0 to 5 map to products_thumb_1 to products_thumb_6. Every position that
        // getItemCount allows has a case, so each bind replaces the image a recycled holder showed
        // before.
        switch(position) {
            case 0:
                holder.icon.setImageResource(R.drawable.products_thumb_1);
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.products_thumb_2);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.products_thumb_3);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.products_thumb_4);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.products_thumb_5);
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.products_thumb_6);
                break;
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_products_and_services, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Fixed at six, matching titles and the thumbnail switch; changing it means updating both
        // together.
        return 6;
    }

    /**
     * Caches the tile's image and title views so binding does no lookups by id.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.txtTitle);
        }
    }
}
