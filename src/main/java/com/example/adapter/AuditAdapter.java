package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Audit;
import com.example.bean.Utils.AuditUtil;
import com.ljs.sxt.R;

import java.util.List;

/**
 * Adapter for one user's pending audits, one page at a time, using the page values given at
 * construction. Each row's Accept button reports its position through the listener.
 */
public class AuditAdapter extends BaseAdapter implements View.OnClickListener
{
    private String userJid;
    private int page;
    private int pageSize;
    private AcceptListener listener;

    private List<Audit> audits;

    public AuditAdapter(String userJid,int page,int pageSize,AcceptListener listener)
    {
        this.userJid=userJid;
        this.page=page;
        this.pageSize=pageSize;
        this.listener =listener;
    }

    /**
     * Nothing shows until this runs. It replaces the whole list and does not notify observers
     * itself.
     */
    public void loadAudits()
    {
        audits= AuditUtil.getUnauditeds(userJid,page,pageSize);
    }
    @Override
    public int getCount() {
        // Zero until loadAudits has run.
        return audits==null?0:audits.size();
    }

    @Override
    public Object getItem(int position) {
        return audits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null)
        {
            // New rows keep their holder as the view tag so recycled rows skip the view lookups.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audit,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        Audit audit=audits.get(position);
        // Shows only the part of the JID before the first '@', e.g. "bob@host/res" becomes "bob".
        holder.tvName.setText(audit.getFromJid().split("@")[0]);
        // The tag is reset on every bind, so a recycled row reports its current position rather
        // than the one it was created for.
        holder.btnAccept.setTag(position);
        holder.btnAccept.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
       // With no listener, clicks are ignored.
       if(listener!=null){
           listener.onAccept((Integer) v.getTag());
       }
    }

    static class ViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvTip)
        TextView tvTip;
        @BindView(R.id.btnAccept)
        TextView btnAccept;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    public interface AcceptListener {
        void onAccept(int position);
    }
}
