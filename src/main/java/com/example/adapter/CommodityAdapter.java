/*
 * Shows Commodity rows in a RecyclerView, each with an image, name, price text and divider, and
 * reports row clicks to an optional listener. formatPrice picks money or points by the priceType
 * given at construction. For money, it asks CommodityChecks, using the given user, whether to show
 * the sales price.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Commodity;
import com.example.bean.SalesPrice;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import app.util.CommodityChecks;
import app.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.ViewHolder> {
  private final List<Commodity> commodities;
  private int priceType;
  private OnItemClickListener itemClickListener;
  private ChatServiceApi user;

  public CommodityAdapter(int priceType, ChatServiceApi user) {
    this.priceType = priceType;
    this.user = user;
    commodities = new ArrayList<>();
  }

  /**
   * 设置单品数据列表
   */
  public void setCommodities(List<Commodity> commodities) {
    // Copies the items into the adapter's own list after clearing it, but does not notify. The
    // caller must trigger the refresh; a null argument throws after the old items are gone.
    this.commodities.clear();
    this.commodities.addAll(commodities);
  }

  /**
   * 设置单品RecyclerView Item点击事件
   *
   * @param itemClickListener 点击事件接口对象
   */
  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public int getItemCount() {
    return commodities.size();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Commodity commodity = commodities.get(position);
    Commodity.setCommodityImageView(commodity, holder.ivCard);
    holder.tvName.setText(commodity.getName());
    holder.tvPrice.setText(formatPrice(commodity, user));
    // Hides the divider on the first row while keeping its space. It is set on every bind because
    // holders are reused.
    holder.vLine1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
  }

  private String formatPrice(Commodity commodity, ChatServiceApi user) {
    // price type 1 shows money, any other type shows points
    if (priceType == 1) {
      // Purchasable items show the first getSalesPrices entry cast to SalesPrice, so that list
      // must then be non-empty; others show getPrice.
      return CommodityChecks.isPurchasable(user, commodity)
          ? MoneyFormatter.formatCurrency(((SalesPrice) commodity.getSalesPrices().get(0)).getSales_price())
          : MoneyFormatter.formatCurrency(commodity.getPrice());
    } else {
      // For example, priceType 2 with a virtual price of 300 gives the points label followed by
      // 300.
      return "积分：" + commodity.getVirtualPrice();
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commodity, parent, false);
    return new ViewHolder(view);
  }

  public interface OnItemClickListener {
    void onItemClick(Commodity commodity);
  }

  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.vLine1)
    View vLine1;
    @BindView(R.id.ivCard)
    ImageView ivCard;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPrice)
    TextView tvPrice;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // Each holder has one click listener. The commodity is looked up at click time from the
      // current position, so a reused holder reports its current row.
      this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (itemClickListener != null) {
        itemClickListener.onItemClick(commodities.get(getLayoutPosition()));
      }
    }
  }
}
