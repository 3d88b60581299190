// Stand-in for me.crosswall.lib:coverflow 1.0.4 (not served): CoverFlow.Builder sets a ViewPager's page
// margin and a transformer that shrinks pages by `scale` as they move away from the centre.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {
    private final ViewPager viewPager;
    private final float scaleValue;
    private final float pagerMargin;
    private final float spaceSize;

    private CoverFlow(Builder builder) {
        this.viewPager = builder.viewPager;
        this.scaleValue = builder.scaleValue;
        this.pagerMargin = builder.pagerMargin;
        this.spaceSize = builder.spaceSize;
        viewPager.setPageMargin((int) pagerMargin);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - scaleValue * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                if (spaceSize != 0f) {
                    page.setTranslationX(-position * spaceSize * page.getWidth());
                }
            }
        });
    }

    public static class Builder {
        private ViewPager viewPager;
        private float scaleValue;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scaleValue) {
            this.scaleValue = scaleValue;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
