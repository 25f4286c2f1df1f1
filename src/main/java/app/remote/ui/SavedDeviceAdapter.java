/*
 * Shows saved devices by name, each row with a delete button. A delete removes the row's
 * SavedDevice from the database on a background task and from the in-memory list at once. It then
 * calls emptyListener when the list becomes empty and notifies the RecyclerView. Tapping a row
 * only calls store.onComplete.
 */
package app.remote.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import res.LayoutIds;
import res.ViewIds;

import db.DeviceDatabase;
import db.SavedDevice;

import app.ui.DeviceStore;

public class SavedDeviceAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    /**
     * May be null; onDeleteClicked checks it before calling onEmpty.
     */
    public final EmptyListener emptyListener;
    /**
     * Raw list of SavedDevice that backs the rows. Deletes remove items from it directly.
     */
    public final List savedDevices;
    public DeviceStore store;

    public interface EmptyListener {
        void onEmpty();
    }

	public void bindViewHolder(SavedDeviceViewHolder savedDeviceViewHolder, int i) {
        savedDeviceViewHolder.label.setText(((SavedDevice) this.savedDevices.get(i)).getName());
    }

	public SavedDeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SavedDeviceViewHolder(LayoutInflater.from(this.activity).inflate(LayoutIds.item_saved_device, viewGroup, false));
    }

    public SavedDeviceAdapter(Activity activity, EmptyListener emptyListener, List savedDevices, DeviceStore deviceStore) {
        this.activity = activity;
        this.emptyListener = emptyListener;
        this.savedDevices = savedDevices;
        this.store = deviceStore;
    }

    public class SavedDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView deleteButton;
        public TextView label;
        
        public SavedDeviceViewHolder(View view) {
            super(view);
            this.label = (TextView) view.findViewById(ViewIds.saved_device_name);
            this.deleteButton = (ImageView) view.findViewById(ViewIds.delete_button);
            // The holder itself handles taps on the row, while the delete button gets a separate
            // listener of its own.
            view.setOnClickListener(this);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onDeleteClicked(view);
                }
            });
        }
        
		/**
		 * The position is read again after the removal, so the delete task, the list removal and the final
		 * notifyItemRemoved call must all agree on that position.
		 */
		public final void onDeleteClicked(View view) {
            try {
                // getBindingAdapterPosition returns -1 when the holder has no current position.
                // get(-1) then throws, the catch below swallows it, and nothing is deleted.
                SavedDevice savedDevice = (SavedDevice) SavedDeviceAdapter.this.savedDevices.get(getBindingAdapterPosition());
                // The database delete runs asynchronously, so the row leaves the list before the
                // delete finishes.
                SavedDeviceAdapter.this.deleteDeviceAsync(savedDevice);
                // Example: removing the only device at position 0 leaves size 0. onEmpty then runs
                // before notifyItemRemoved(0), which still sees position 0 because the adapter has
                // not yet been told.
                SavedDeviceAdapter.this.savedDevices.remove(getBindingAdapterPosition());
                if (SavedDeviceAdapter.this.savedDevices.size() <= 0 && SavedDeviceAdapter.this.emptyListener != null) {
                    SavedDeviceAdapter.this.emptyListener.onEmpty();
                }
                SavedDeviceAdapter.this.notifyItemRemoved(getBindingAdapterPosition());
            } catch (Exception e) {
            }
        }

        
		public void onClick(View view) {
            // The tap does not tell the store which saved device was chosen.
            SavedDeviceAdapter.this.store.onComplete();
        }
    }

    
	/**
	 * Deletes the given row through the DAO on the AsyncTask background executor. Nothing follows
	 * on completion beyond the default onPostExecute.
	 */
	public final void deleteDeviceAsync(final SavedDevice savedDevice) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			public Void doInBackground(Void... params) {
                
				DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(SavedDeviceAdapter.this.activity);
                
				deviceDatabase.getDatabase().taskDao().delete(savedDevice);
                return null;
            }

			public void onPostExecute(Void voids) {
                super.onPostExecute(voids);
            }
        };
        
        // The task takes no inputs, so it is started with an empty parameter array.
        Void[] params = new Void[0];
        task.execute(params);
    }

    public int getItemCount() {
        // Counts the live list, so the count drops as soon as onDeleteClicked removes an item.
        return this.savedDevices.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((SavedDeviceViewHolder) holder, i);
    }

}
