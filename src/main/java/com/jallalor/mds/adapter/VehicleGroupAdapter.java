/*
 * Binds VehicleGroup models into a list with several row types, chosen by each model's own group
 * item type. Title rows show only a caption. VCI and VIN rows show a fixed icon with count and
 * caption. App rows show an update count. Vehicle rows build an update summary and load their icon
 * from the local menu directory, or else from the server, saving the downloaded bitmap to that
 * local path. The background marks the selected row, and title rows always get the focused color.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class VehicleGroupAdapter extends BaseListAdapter<VehicleGroup> {

	/**
	 * -1 matches no position, so at first only title rows get the focused background. The setter
	 * does not rebind rows.
	 */
	private int selectedPosition = -1;

	public VehicleGroupAdapter(Context context, List<VehicleGroup> data, int[] itemLayouts) {
		super(context, data, itemLayouts);
	}

	@Override
	public void bindViewHolder(final ViewHolder holder, VehicleGroup model, int position) {
		if (holder.getItemViewType() == VehicleGroup.ITEM_TYPE_TITLE) {

			holder.getTextView(R.id.tvLoadFunction).setText(model.getCaption());

		} else if (holder.getItemViewType() == VehicleGroup.ITEM_TYPE_VCI_DEVICE) {
			Picasso.with(mContext).load(R.drawable.device_vci).placeholder(R.drawable.device_vci).error(R.drawable.device_vci).into(holder.getImageView(R.id.ivLoadFunction));
			holder.getTextView(R.id.tvLoadExplain).setText("");
			holder.getTextView(R.id.tvUpdateTotal).setText(model.getCount());
			holder.getTextView(R.id.tvLoadFunction).setText(model.getCaption());

		} else if (holder.getItemViewType() == VehicleGroup.ITEM_TYPE_VIN) {
			Picasso.with(mContext).load(R.drawable.vin).placeholder(R.drawable.vin).error(R.drawable.vin).into(holder.getImageView(R.id.ivLoadFunction));
			holder.getTextView(R.id.tvLoadExplain).setText("");
			holder.getTextView(R.id.tvUpdateTotal).setText(model.getCount());
			holder.getTextView(R.id.tvLoadFunction).setText(model.getCaption());

		} else if (holder.getItemViewType() == VehicleGroup.ITEM_TYPE_VEHICLE) {
			holder.getTextView(R.id.tvUpdateTotal).setText(model.getCount());
			holder.getTextView(R.id.tvLoadFunction).setText(model.getCaption());
			String explain;
			// When only updates exist: load1 + count + load2. When only new items exist: load3 +
			// count + load2. Otherwise, including when both counts are 0, both parts are joined by
			// a full-width comma.
			if (model.getCountNewLoad() == 0 && model.getCountUpLoad() != 0) {
				explain = mContext.getResources().getString(R.string.update_load1) + model.getCountUpLoad() + mContext.getResources().getString(R.string.update_load2);
			} else if (model.getCountNewLoad() != 0 && model.getCountUpLoad() == 0) {
				explain = mContext.getResources().getString(R.string.update_load3) + model.getCountNewLoad() + mContext.getResources().getString(R.string.update_load2);
			} else {
				explain = mContext.getResources().getString(R.string.update_load1) + model.getCountUpLoad() + mContext.getResources().getString(R.string.update_load2) + "，"
						+ mContext.getResources().getString(R.string.update_load3) + model.getCountNewLoad() + mContext.getResources().getString(R.string.update_load2);
			}
			holder.getTextView(R.id.tvLoadExplain).setText(explain);
			try {
				String dirName = "";
				if (model.getVehicleDatas() != null && model.getVehicleDatas().size() != 0) {
					// Uses the first VehicleData's client path with backslashes turned into
					// slashes and keeps the first segment; for example, A\B\C gives A.
					dirName = ((VehicleData) model.getVehicleDatas().get(0)).getClientPath().replaceAll("\\\\", "/");
					if (dirName != null && !"".equals(dirName)) {
						dirName = dirName.split("/")[0];
					}
				}

				String imgPath = model.getIcon();
				// Local icon path is menuDir + dirName + "/" + model path + "/" + icon, with
				// backslashes in the icon turned into slashes. A null icon throws here and reaches
				// the catch below.
				String filePath = StoragePaths.menuDir + dirName + "/" + model.getPath() + "/" + imgPath.replace("\\", "/");
				final File imageFile = new File(filePath);

				if (imageFile.exists()) {
					Picasso.with(mContext).load(imageFile).placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.getImageView(R.id.ivLoadFunction));
				} else {
					// Creates the parent directories now so that the save in onSuccess has
					// somewhere to write.
					File file = new File(imageFile.getParent());
					if (!file.exists()) {
						file.mkdirs();
					}
					// Not cached locally: load from the server and store the bitmap on success
					imgPath = AppConfig.functionImageUrl + "MOBILE" + File.separator + model.getPath() + File.separator + imgPath.replace("\\", "/");
					Picasso.with(mContext).load(imgPath).placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.getImageView(R.id.ivLoadFunction), new Callback() {

						@Override
						public void onSuccess() {
							// Reads the loaded bitmap back from the ImageView, which requires its
							// drawable to be a BitmapDrawable; otherwise the cast throws.
							Bitmap bitmap = ((BitmapDrawable) holder.getImageView(R.id.ivLoadFunction).getDrawable()).getBitmap();
							FileUtils2.saveBitmap(imageFile, bitmap);
						}

						@Override
						public void onError() {

						}
					});
				}
			} catch (Exception e) {
				// Any exception while building the path or starting the load falls back to the
				// default car icon.
				holder.getImageView(R.id.ivLoadFunction).setImageResource(R.drawable.car_auto);
			}
		} else if (holder.getItemViewType() == VehicleGroup.ITEM_TYPE_APP) {
			Picasso.with(mContext).load(R.drawable.ic_launcher).into(holder.getImageView(R.id.ivLoadFunction));
			// The new-load count is turned into a string before it is formatted into the update
			// message.
			String s = String.format(mContext.getString(R.string.str_apk_update_num), model.getCountNewLoad() + "");
			holder.getTextView(R.id.tvLoadExplain).setText(s);
			holder.getTextView(R.id.tvLoadFunction).setText(model.getCaption());
		}

		if (selectedPosition != position && holder.getItemViewType() != VehicleGroup.ITEM_TYPE_TITLE) {
			holder.getItemView().setBackgroundResource(R.color.button_normal_color);
		} else {
			holder.getItemView().setBackgroundResource(R.color.button_focused_color);
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes from the model itself, so the ITEM_TYPE_* constants compared in
		// bindViewHolder must match what each model reports.
		return getItem(position).getGourpItemType();
	}

}
