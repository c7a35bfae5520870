/*
 * Fills item_present rows through ListRowAdapter. createHolder finds the picture, name, price and
 * button once for each new row. bindRow writes the present's name and formatted price, loads its
 * picture through getQnImageUrl and wires the exchange button to the ActionListener.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PresentBean;

import java.util.List;

/**
 * Gift rows: picture, name, price in lollipops and an exchange button whose tap goes to the
 * action listener (the row tap itself goes to the list's item click listener).
 */
public class PresentAdapter extends ListRowAdapter<PresentBean, PresentAdapter.ViewHolder> {

	/** The exchange button of a row was tapped. */
	public interface ActionListener {
		void onAction(PresentBean present);
	}

	private Context context;
	/**
	 * Null until setActionListener is called; taps on the exchange button before then are ignored.
	 */
	private ActionListener actionListener;

	public PresentAdapter(Context context, List<PresentBean> list) {
		super(context, list, R.layout.item_present);
		this.context = context;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.picture = (ImageView) row.findViewById(R.id.iv_present_picture);
		holder.name = (TextView) row.findViewById(R.id.tv_present_name);
		holder.spea = (TextView) row.findViewById(R.id.tv_present_spea);
		holder.exchange = (Button) row.findViewById(R.id.btn_present_exchange);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, final PresentBean present, int position) {
		holder.name.setText(present.getName());
		// The present's spea value is formatted into the present_need_spea text.
		holder.spea.setText(context.getString(R.string.present_need_spea, present.getSpea()));
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(present.getPicture()), holder.picture);
		// A listener is set on every bind so a recycled button reports this row's present, and
		// actionListener is read at tap time, so one set later still receives taps.
		holder.exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onAction(present);
				}
			}
		});
	}

	static class ViewHolder {
		ImageView picture;
		TextView name;
		TextView spea;
		Button exchange;
	}
}
