/*
 * Adapter over a list of ObjectItem that keeps its own reference to the list and tracks one
 * selected position; select stores the index and tells attached views to redraw.
 */
package MivaLin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ArrayAdapterItem extends ArrayAdapter<ObjectItem> {
    int layoutResourceId;
    Context mContext;
    /**
     * Starts at -1 until select is called; select stores any position without a range check.
     */
    private int selected = -1;
    public ArrayList<ObjectItem> lista;
    public ArrayAdapterItem(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        layoutResourceId = textViewResourceId;
        mContext = context;
        lista = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public void select(int position){
        selected = position;
        notifyDataSetChanged();
    }
}
