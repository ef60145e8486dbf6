/*
 * Runs a six-page product carousel screen. Each time the carousel settles on an item, its listener
 * swaps the visible info box, header, page counter, page bar, arrows and panel colors for that
 * page, then cross-fades between two background image views. The two background views take turns,
 * tracked by currentBackground. The new page's image is loaded into one view just before it fades
 * in, while the other fades out and is hidden by its animation's end listener. At startup the six
 * box images are replaced with RenderScript-blurred copies. Tapping boxes 1 to 3 opens a
 * scrollable detail panel, and moreState makes back close that panel before it closes the screen.
 */
package ph.com.caldevio.generalimobilekit.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import ph.com.caldevio.generalimobilekit.R;

import adapter2.ProductAdapter;
import logging.Logger;
import pagetransform.Pivot;
import pagetransform.ScalePageTransformer;

/**
 * Summary description for Product and Services Activity
 * The Product and Services Activity binds the UI images, clickable buttons, and animations listeners.*/

public class ProductAndServicesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Its item-changed listener, set in setupCarousel, is the one place where every page-dependent
     * view is updated.
     */
    DiscreteScrollView carousel;
    ImageView imgClose, imgHeader, imgLeftArrow, imgRightArrow, imgBackground, imgPageBar, imgBack, imgBackground2, imgBox1, imgBox2, imgBox3, imgBox4, imgBox5, imgBox6;
    ConstraintLayout containerBox1, containerBox2, containerBox3, containerBox4, containerBox5, containerBox6, containerMore, containerPage, containerView;
    LinearLayout txtMore1, txtMore2, txtMore3;
    TextView txtReadMore1, txtReadMore2, txtReadMore3, txtPageNo;
    ScrollView scrollViewMore;

    ProductAdapter productAdapter;

    /**
     * Selects which background view gets the next page's image: 0 targets imgBackground, and any
     * other value, including the starting -1, targets imgBackground2. crossfadeBackground flips it
     * to 1 or 0 after each page change, so -1 is never seen again once a fade has run.
     */
    int currentBackground = -1;
    /**
     * Position most recently reported by the carousel; crossfadeBackground compares it with
     * lastPage to decide whether a fade runs.
     */
    int currentPage = 0;
    /**
     * Position of the last page that crossfadeBackground faded to. It starts at 0, so an initial
     * report of position 0 causes neither a box switch nor a fade.
     */
    int lastPage = 0;
    /**
     * 1 while the detail panel opened by a box tap is showing, 0 otherwise; onBackPressed reads it
     * to choose between closing the panel and leaving the screen.
     */
    int moreState = 0;

    Animation fadeInAnimation;
    /**
     * Both fade-outs are loaded from the same resource as separate objects because each gets its
     * own end listener that hides a different background view. A single shared instance could hold
     * only one of those listeners.
     */
    Animation fadeOutAnimation;
    Animation fadeOutBackAnimation;

    /**
     * In the onCreate() method, we have linked the resources such as image source,
     * buttons, and animators to the reference of the member instances.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews looks up views. bindViews must also run
        // before setupCarousel and setBoxClickListeners, because both use the bound views and the
        // animations it loads.
        setContentView(R.layout.activity_products_and_services);
        getSupportActionBar().hide();
        bindViews();
        setupCarousel();
        setBoxClickListeners();

        // This back image always closes the screen, even while the detail panel is open, unlike
        // the system back button handled in onBackPressed.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithTransition();
            }
        });
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap before blurring.
     * */
    private Bitmap copyBitmap(Bitmap source){
        // getPixels returns one packed ARGB int per pixel, so a 100 by 50 bitmap needs a
        // 5000-entry array. Writing those ints into a fresh ARGB_8888 bitmap gives the blur a
        // four-bytes-per-pixel source that matches the U8_4 element, whatever config the source
        // bitmap had.
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap destination = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        destination.setPixels(pixels, 0, destination.getWidth(), 0, 0, destination.getWidth(), destination.getHeight());
        return destination;
    }

    /**
     * Blurs the current bitmap object thru the use of renderscript resources.
     * */
    @SuppressLint("NewApi")
    private Bitmap blurBitmap(Bitmap bitmap, int blurAmount){
        try {
            // If the copy throws, the stack trace is printed and the original bitmap is blurred as
            // it is.
            bitmap = copyBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The output has the same size as the input; the blur fills it through allocationOut.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A RenderScript context is created per call and destroyed before returning, so each of
        // the six startup blurs sets up its own context.
        RenderScript renderScript = RenderScript.create(this);
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(allocationIn);
        // RenderScript's intrinsic blur accepts radii above 0 and up to 25, so the 25 passed by
        // blurImageView is the strongest blur it allows.
        scriptIntrinsicBlur.setRadius(blurAmount);
        scriptIntrinsicBlur.forEach(allocationOut);
        // forEach writes into the allocation, not the bitmap. This copy moves the blurred pixels
        // into outputBitmap, and it must happen before the context is destroyed.
        allocationOut.copyTo(outputBitmap);
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * Cross-fade animator of the image background views.
     * */
    protected void crossfadeBackground(int pageNo){
        // pageNo is the new position and is stored as lastPage at the end. Repeated reports of the
        // same position therefore do nothing here.
        if(currentPage != lastPage){
            // start page transition
            imgPageBar.startAnimation(fadeInAnimation);

            // start background crossfade
            imgHeader.startAnimation(fadeInAnimation);
            // Trace: starting from -1, a move from page 1 to page 2 takes the else branch.
            // imgBackground2, just loaded with the page-2 image by the listener, fades in,
            // imgBackground fades out and is hidden, and currentBackground becomes 0. The next
            // move loads imgBackground, takes this branch, fades out imgBackground2 and sets 1.
            if(currentBackground == 0){
                // Made visible before fading in, because an earlier fade-out's end listener set it
                // to GONE.
                imgBackground.setVisibility(View.VISIBLE);
                imgBackground.startAnimation(fadeInAnimation);
                // Uses fadeOutBackAnimation, not fadeOutAnimation, so that its end listener hides
                // imgBackground2 rather than imgBackground.
                imgBackground2.startAnimation(fadeOutBackAnimation);
                currentBackground = 1;
            }else{
                imgBackground2.setVisibility(View.VISIBLE);
                imgBackground2.startAnimation(fadeInAnimation);
                imgBackground.startAnimation(fadeOutAnimation);
                currentBackground = 0;
            }

            lastPage = pageNo;
        }
    }

    /**
     * Replaces the image of the given view with a blurred copy.
     * */
    protected void blurImageView(ImageView iv){
        try {
            // Only BitmapDrawable images are blurred. Any other drawable type, or no drawable,
            // throws inside the try; the view then keeps its original image and a message is
            // logged.
            Drawable drawable = iv.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap bitmapBlurred = blurBitmap(bitmap, 25);
            iv.setImageBitmap(bitmapBlurred);
        }catch (Exception e){
            Logger.log("print", "cannot blur image");
        }
    }

    /**
     * Triggers the exit transition when the activity is being closed.
     * */
    protected void closeWithTransition(){
        finish();
        // Called right after finish() so these exit animations replace the default transition for
        // this close.
        overridePendingTransition(R.anim.exit_to_r_transition_1, R.anim.exit_to_r_transition_2);
    }

    /**
     * Add the onClickEvents on the buttons.
     * */
    protected void setBoxClickListeners() {
        // Only boxes 1 to 3 and the panel's close image are routed to onClick here; onClick
        // handles exactly these four ids, and boxes 4 to 6 are not registered.
        containerBox1.setOnClickListener(this);
        containerBox2.setOnClickListener(this);
        containerBox3.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    /**
     * UI method for carousel product view.*/
    protected void setupCarousel(){
        productAdapter = new ProductAdapter(this);
        LinearLayoutManager lmgr = new LinearLayoutManager(this);
        lmgr.setOrientation(RecyclerView.VERTICAL);

        // The centered item is drawn at full size and items moving away from it shrink toward 80
        // percent. Scaling is done around the bottom center, so their bottom edges stay in place.
        carousel.setItemTransformer(new ScalePageTransformer.Builder().setMaxScale(1.0f).setMinScale(0.80f)
                .setPivotX(Pivot.HorizontalPivot.CENTER).setPivotY(Pivot.VerticalPivot.BOTTOM).build());
        carousel.setAdapter(productAdapter);
        carousel.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {

            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                // Stored first so that crossfadeBackground compares the new position with
                // lastPage.
                currentPage = adapterPosition;

                // Positions outside 0 to 5 match no case, so for them only crossfadeBackground
                // runs.
                switch(adapterPosition){
                    case 0: // page 1
                        // Boxes switch only on a real page change; lastPage still holds the
                        // previous page here because crossfadeBackground updates it after this
                        // switch. Exactly one box becomes VISIBLE and fades in, while the other
                        // five are hidden and any running animation on them is cleared.
                        if(adapterPosition != lastPage){
                            containerBox1.setVisibility(View.VISIBLE);
                            containerBox2.setVisibility(View.GONE);
                            containerBox3.setVisibility(View.GONE);
                            containerBox4.setVisibility(View.GONE);
                            containerBox5.setVisibility(View.GONE);
                            containerBox6.setVisibility(View.GONE);
                            containerBox1.startAnimation(fadeInAnimation);
                            containerBox2.clearAnimation();
                            containerBox3.clearAnimation();
                            containerBox4.clearAnimation();
                            containerBox5.clearAnimation();
                            containerBox6.clearAnimation();
                        }
                        // The page image goes into the background view that crossfadeBackground is
                        // about to fade in: imgBackground when currentBackground is 0, otherwise
                        // imgBackground2. The other view keeps the previous page's image while it
                        // fades out.
                        if(currentBackground == 0) imgBackground.setImageResource(R.drawable.bg_products_1);
                        else imgBackground2.setImageResource(R.drawable.bg_products_1);
                        imgHeader.setImageResource(R.drawable.products_header_1);
                        // Counter text, text color, page bar image and both container colors are
                        // set on every report, even when the page has not changed.
                        txtPageNo.setText("1 / 6");
                        txtPageNo.setTextColor(Color.parseColor("#ffffff"));
                        imgPageBar.setImageResource(R.drawable.loading_white_1);
                        containerPage.setBackgroundColor(Color.parseColor("#996734"));
                        containerView.setBackgroundColor(Color.parseColor("#996734"));
                        // Arrows: left shows on pages 1 and 2, right on pages 5 and 6, and neither
                        // on pages 3 and 4.
                        imgLeftArrow.setVisibility(View.VISIBLE);
                        imgRightArrow.setVisibility(View.GONE);
                        break;
                    case 1: // page 2
                        // Same pattern as page 1, with box 2 shown and faded in.
                        if(adapterPosition != lastPage){
                            containerBox1.setVisibility(View.GONE);
                            containerBox2.setVisibility(View.VISIBLE);
                            containerBox3.setVisibility(View.GONE);
                            containerBox4.setVisibility(View.GONE);
                            containerBox5.setVisibility(View.GONE);
                            containerBox6.setVisibility(View.GONE);
                            containerBox2.startAnimation(fadeInAnimation);
                            containerBox1.clearAnimation();
                            containerBox3.clearAnimation();
                            containerBox4.clearAnimation();
                            containerBox5.clearAnimation();
                            containerBox6.clearAnimation();
                        }
                        if(currentBackground == 0) imgBackground.setImageResource(R.drawable.bg_products_2);
                        else imgBackground2.setImageResource(R.drawable.bg_products_2);
                        imgHeader.setImageResource(R.drawable.products_header_2);
                        txtPageNo.setText("2 / 6");
                        // Counter text color alternates, white on odd pages and black on even
                        // ones, with a matching white or black page bar image.
                        txtPageNo.setTextColor(Color.parseColor("#000000"));
                        imgPageBar.setImageResource(R.drawable.loading_black_2);
                        containerPage.setBackgroundColor(Color.parseColor("#7d4333"));
                        containerView.setBackgroundColor(Color.parseColor("#7d4333"));
                        imgLeftArrow.setVisibility(View.VISIBLE);
                        imgRightArrow.setVisibility(View.GONE);
                        break;
                    case 2: // page 3
                        if(adapterPosition != lastPage){
                            containerBox1.setVisibility(View.GONE);
                            containerBox2.setVisibility(View.GONE);
                            containerBox3.setVisibility(View.VISIBLE);
                            containerBox4.setVisibility(View.GONE);
                            containerBox5.setVisibility(View.GONE);
                            containerBox6.setVisibility(View.GONE);
                            containerBox3.startAnimation(fadeInAnimation);
                            containerBox1.clearAnimation();
                            containerBox2.clearAnimation();
                            containerBox4.clearAnimation();
                            containerBox5.clearAnimation();
                            containerBox6.clearAnimation();
                        }
                        if(currentBackground == 0) imgBackground.setImageResource(R.drawable.bg_products_3);
                        else imgBackground2.setImageResource(R.drawable.bg_products_3);
                        imgHeader.setImageResource(R.drawable.products_header_3);
                        txtPageNo.setText("3 / 6");
                        txtPageNo.setTextColor(Color.parseColor("#ffffff"));
                        imgPageBar.setImageResource(R.drawable.loading_white_3);
                        containerPage.setBackgroundColor(Color.parseColor("#936146"));
                        containerView.setBackgroundColor(Color.parseColor("#936146"));
                        imgLeftArrow.setVisibility(View.GONE);
                        imgRightArrow.setVisibility(View.GONE);
                        break;
                    case 3: // page 4
                        if(adapterPosition != lastPage){
                            containerBox1.setVisibility(View.GONE);
                            containerBox2.setVisibility(View.GONE);
                            containerBox3.setVisibility(View.GONE);
                            containerBox4.setVisibility(View.VISIBLE);
                            containerBox5.setVisibility(View.GONE);
                            containerBox6.setVisibility(View.GONE);
                            containerBox4.startAnimation(fadeInAnimation);
                            containerBox1.clearAnimation();
                            containerBox2.clearAnimation();
                            containerBox3.clearAnimation();
                            containerBox5.clearAnimation();
                            containerBox6.clearAnimation();
                        }
                        if(currentBackground == 0) imgBackground.setImageResource(R.drawable.bg_products_4);
                        else imgBackground2.setImageResource(R.drawable.bg_products_4);
                        imgHeader.setImageResource(R.drawable.products_header_4);
                        txtPageNo.setText("4 / 6");
                        txtPageNo.setTextColor(Color.parseColor("#000000"));
                        imgPageBar.setImageResource(R.drawable.loading_black_4);
                        containerPage.setBackgroundColor(Color.parseColor("#E1E8EE"));
                        containerView.setBackgroundColor(Color.parseColor("#E1E8EE"));
                        imgLeftArrow.setVisibility(View.GONE);
                        imgRightArrow.setVisibility(View.GONE);
                        break;
                    case 4: // page 5
                        if(adapterPosition != lastPage){
                            containerBox1.setVisibility(View.GONE);
                            containerBox2.setVisibility(View.GONE);
                            containerBox3.setVisibility(View.GONE);
                            containerBox4.setVisibility(View.GONE);
                            containerBox5.setVisibility(View.VISIBLE);
                            containerBox6.setVisibility(View.GONE);
                            containerBox5.startAnimation(fadeInAnimation);
                            containerBox1.clearAnimation();
                            containerBox2.clearAnimation();
                            containerBox3.clearAnimation();
                            containerBox4.clearAnimation();
                            containerBox6.clearAnimation();
                        }
                        if(currentBackground == 0) imgBackground.setImageResource(R.drawable.bg_products_5);
                        else imgBackground2.setImageResource(R.drawable.bg_products_5);
                        imgHeader.setImageResource(R.drawable.products_header_5);
                        txtPageNo.setText("5 / 6");
                        txtPageNo.setTextColor(Color.parseColor("#ffffff"));
                        imgPageBar.setImageResource(R.drawable.loading_white_5);
                        containerPage.setBackgroundColor(Color.parseColor("#afad56"));
                        containerView.setBackgroundColor(Color.parseColor("#afad56"));
                        imgLeftArrow.setVisibility(View.GONE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                        break;
                    case 5: // page 6
                        if(adapterPosition != lastPage){
                            containerBox1.setVisibility(View.GONE);
                            containerBox2.setVisibility(View.GONE);
                            containerBox3.setVisibility(View.GONE);
                            containerBox4.setVisibility(View.GONE);
                            containerBox5.setVisibility(View.GONE);
                            containerBox6.setVisibility(View.VISIBLE);
                            containerBox6.startAnimation(fadeInAnimation);
                            containerBox1.clearAnimation();
                            containerBox2.clearAnimation();
                            containerBox3.clearAnimation();
                            containerBox4.clearAnimation();
                            containerBox5.clearAnimation();
                        }
                        if(currentBackground == 0) imgBackground.setImageResource(R.drawable.bg_products_6);
                        else imgBackground2.setImageResource(R.drawable.bg_products_6);
                        imgHeader.setImageResource(R.drawable.products_header_6);
                        txtPageNo.setText("6 / 6");
                        txtPageNo.setTextColor(Color.parseColor("#000000"));
                        imgPageBar.setImageResource(R.drawable.loading_black_6);
                        containerPage.setBackgroundColor(Color.parseColor("#008cb4"));
                        containerView.setBackgroundColor(Color.parseColor("#008cb4"));
                        imgLeftArrow.setVisibility(View.GONE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                        break;
                }

                // Must follow the switch, because it overwrites lastPage, which the switch reads
                // to decide whether to swap boxes.
                crossfadeBackground(adapterPosition);
            }
        });
    }

    /**
     * Binds all elements of the activity layout into the reference object.*/
    protected void bindViews(){
        scrollViewMore = (ScrollView) findViewById(R.id.scrollViewMore);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        txtReadMore1 = (TextView) findViewById(R.id.txtReadMore1);
        txtReadMore2 = (TextView) findViewById(R.id.txtReadMore2);
        txtReadMore3 = (TextView) findViewById(R.id.txtReadMore3);
        containerMore = (ConstraintLayout) findViewById(R.id.containerMore);
        txtMore1 = (LinearLayout) findViewById(R.id.txtMore1);
        txtMore2 = (LinearLayout) findViewById(R.id.txtMore2);
        txtMore3 = (LinearLayout) findViewById(R.id.txtMore3);
        imgBox1 = (ImageView) findViewById(R.id.imgBox1);
        imgBox2 = (ImageView) findViewById(R.id.imgBox2);
        imgBox3 = (ImageView) findViewById(R.id.imgBox3);
        imgBox4 = (ImageView) findViewById(R.id.imgBox4);
        imgBox5 = (ImageView) findViewById(R.id.imgBox5);
        imgBox6 = (ImageView) findViewById(R.id.imgBox6);
        imgBackground2 = (ImageView) findViewById(R.id.imgBackground2);
        containerBox1 = (ConstraintLayout) findViewById(R.id.containerBox1);
        containerBox2 = (ConstraintLayout) findViewById(R.id.containerBox2);
        containerBox3 = (ConstraintLayout) findViewById(R.id.containerBox3);
        containerBox4 = (ConstraintLayout) findViewById(R.id.containerBox4);
        containerBox5 = (ConstraintLayout) findViewById(R.id.containerBox5);
        containerBox6 = (ConstraintLayout) findViewById(R.id.containerBox6);
        imgRightArrow = (ImageView) findViewById(R.id.imgRightArrow);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        imgLeftArrow = (ImageView) findViewById(R.id.imgLeftArrow);
        containerView = (ConstraintLayout) findViewById(R.id.containerView);
        containerPage = (ConstraintLayout) findViewById(R.id.containerPage);
        txtPageNo = (TextView) findViewById(R.id.txtPageNo);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        imgPageBar = (ImageView) findViewById(R.id.imgPageBar);
        carousel = (DiscreteScrollView) findViewById(R.id.scrollView);

        // Loaded here so the animations exist before setupCarousel's listener and
        // crossfadeBackground start them.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.products_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.products_fade_out);
        fadeOutBackAnimation = AnimationUtils.loadAnimation(this, R.anim.products_fade_out);

        // Each box image is blurred once at startup, replacing its drawable with a blurred bitmap.
        // A failure on one box leaves that box unblurred without stopping the others.
        blurImageView(imgBox1);
        blurImageView(imgBox2);
        blurImageView(imgBox3);
        blurImageView(imgBox4);
        blurImageView(imgBox5);
        blurImageView(imgBox6);

        // Hides imgBackground once it has faded out, so only the faded-in view remains shown.
        // crossfadeBackground makes it visible again before its next fade-in.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imgBackground.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Same as above for imgBackground2, attached to the separate fade-out instance started on
        // that view.
        fadeOutBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imgBackground2.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no detail panel open, back leaves the screen through the exit transition. Otherwise
        // it only hides the panel and all three detail texts and resets moreState, the same as
        // imgClose in onClick.
        if(moreState == 0) closeWithTransition();
        else {
            containerMore.setVisibility(View.GONE);
            txtMore1.setVisibility(View.GONE);
            txtMore2.setVisibility(View.GONE);
            txtMore3.setVisibility(View.GONE);
            moreState = 0;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.containerBox1:
                // Shows the tapped box's detail text and scrolls the panel to its top, so it does
                // not reopen at an earlier scroll position. It then shows the panel and marks it
                // open for onBackPressed.
                txtMore1.setVisibility(View.VISIBLE);
                scrollViewMore.fullScroll(ScrollView.FOCUS_UP);

                containerMore.setVisibility(View.VISIBLE);
                moreState = 1;
                break;
            case R.id.containerBox2:
                txtMore2.setVisibility(View.VISIBLE);
                scrollViewMore.fullScroll(ScrollView.FOCUS_UP);

                containerMore.setVisibility(View.VISIBLE);
                moreState = 1;
                break;
            case R.id.containerBox3:
                txtMore3.setVisibility(View.VISIBLE);
                scrollViewMore.fullScroll(ScrollView.FOCUS_UP);

                containerMore.setVisibility(View.VISIBLE);
                moreState = 1;
                break;
            // Hides the panel and every detail text, whichever box opened it, and marks the panel
            // closed.
            case R.id.imgClose:
                containerMore.setVisibility(View.GONE);
                txtMore1.setVisibility(View.GONE);
                txtMore2.setVisibility(View.GONE);
                txtMore3.setVisibility(View.GONE);
                moreState = 0;
                break;
        }
    }
}
