/*
 * Binds rows stored as string maps into a list, where each child of the row layout is tagged with
 * the map key it shows. A full list is kept beside the list currently displayed so that text
 * filtering can narrow it. getView walks the row's LinearLayout, and mapearLayout walks the nested
 * ones. Together they fill text views with HTML, wire checkboxes to the owning CustomListView's
 * marked set and buttons to its chamaFuncao, and hide controls by the row's status flags. The
 * mutators edit the full list and point the displayed list back at it, which drops any filter,
 * while MeuFiltro builds a new displayed list from the full one.
 */
package MivaLin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import janela.modal.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterCustom extends ArrayAdapter<HashMap<String, String>> implements Filterable{
        private View layoutRow;
    private int i=0;
    /**
     * Holds the tag of the child being bound; getView and mapearLayout both overwrite it, so after
     * a nested call it no longer names the outer child.
     */
    private String nomeCampo = null;
    private Context context;
    /**
     * Layout inflated for each new row; it stays 0 with the first two constructors until addLayout
     * sets it, and getView needs it set.
     */
    private int layoutResourceId;
    private Filter meuFiltro;
    /**
     * True only while performFiltering is running; getFiltrando exposes it.
     */
    public boolean filtrando = false;
    /**
     * listaCompleta is the source data; resultados is what the view shows, either the same list
     * object or the list the filter last produced.
     */
    public ArrayList<HashMap<String, String>> listaCompleta, resultados;
    /**
     * Owning list view; the checkbox listeners call its addMarcado and removerMarcado, and the
     * filter reads its pesqParcial, so it must be assigned before either runs.
     */
    public CustomListView parent;

    /**
     * Passes 0 as the row resource, so addLayout must be called before the first getView; the
     * given list becomes both the full and the displayed list.
     */
    public AdapterCustom(Context context, View rootView,  ArrayList objects) {
        super(context, 0, objects);
        this.context = context;
        listaCompleta = objects;
        resultados = listaCompleta;

        meuFiltro = new MeuFiltro();
    }

    public AdapterCustom(Context context, ArrayList objects) {
        super(context, 0, objects);
        this.context = context;
        listaCompleta = objects;
        resultados = listaCompleta;

        meuFiltro = new MeuFiltro();
    }

    /**
     * Keeps the row layout id so getView can inflate it for rows without a recycled view.
     */
    public AdapterCustom(Context context, int layoutResourceIdRow, ArrayList objects) {
        super(context, layoutResourceIdRow, objects);
        this.context = context;
        listaCompleta = objects;
        resultados = listaCompleta;
        layoutResourceId = layoutResourceIdRow;

        meuFiltro = new MeuFiltro();
    }

    public AdapterCustom(Context context, int layoutResourceIdRow, int layoutResourceIdToAppend, ArrayList objects) {
        super(context, layoutResourceIdRow, layoutResourceIdToAppend, objects);
        this.context = context;
        listaCompleta = objects;
        resultados = listaCompleta;
        meuFiltro = new MeuFiltro();
        layoutResourceId = layoutResourceIdRow;
    }
    public void addLayout(int layout){
        layoutResourceId = layout;
    }

    /**
     * Replaces the data with lst, discarding any filter result, and redraws.
     */
    public void addList(ArrayList lst)
    {
        listaCompleta = lst;
        resultados = listaCompleta;
        this.notifyDataSetChanged();
    }

    /**
     * Removes by index in the full list, not the displayed one; the displayed list then falls back
     * to the full list.
     */
    public void removeItem(int item)
    {
        listaCompleta.remove(item);
        resultados = listaCompleta;
        this.notifyDataSetChanged();
    }
    /**
     * Clears the full list and then the displayed one; with no filter they are the same object,
     * otherwise both are emptied. Nothing happens when no list was given.
     */
    public void removeRegs()
    {
        if(listaCompleta != null) {
            listaCompleta.clear();
            resultados.clear();
            this.notifyDataSetChanged();
        }
    }

    public void addItem(HashMap item)
    {
        listaCompleta.add(item);
        resultados = listaCompleta;
        this.notifyDataSetChanged();
    }

    /**
     * Inserts at posicao and shifts later rows down; like every mutator here it resets the
     * displayed list to the full list.
     */
    public void addItem(HashMap item, int posicao)
    {
        listaCompleta.add(posicao, item);
        resultados = listaCompleta;
        this.notifyDataSetChanged();
    }

    public void alterarItem(HashMap item, int posicao)
    {
        listaCompleta.set(posicao, item);
        resultados = listaCompleta;
        this.notifyDataSetChanged();
    }

    /**
     * Counts the displayed rows, so it shrinks while a filter result is shown, whereas
     * getCountCompleta always counts the full list.
     */
    @Override
    public int getCount() {
        return resultados.size();
    }

    public int getCountCompleta() {
        return listaCompleta.size();
    }

    /**
     * Indexes the full list, unlike getItem, which indexes the displayed list; while a filter is
     * active the same position can name different rows.
     */
    public HashMap getRow(int row){
        return listaCompleta.get(row);
    }

    /**
     * Returns null for a null or empty displayed list or a position past its end, for example
     * position 3 when 3 rows are shown.
     */
    @Override
    public HashMap<String,String> getItem(int position) {
        return (resultados != null && resultados.size() > 0) && position < resultados.size() ? resultados.get(position) : null;
    }
    /**
     * Reuses convertView when given, else inflates the row layout; the row must hold a
     * LinearLayout with id layout. The parent argument, which shadows the field, is cast to
     * CustomListView to read marks and dispatch button actions.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        final LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.layout);
        layout.setTag("");
        nomeCampo = null;
        // each child's tag names the field of the row it shows
        for(i=0;i<layout.getChildCount();i++){
            if(layout.getChildAt(i).getTag()!=null){
                nomeCampo = layout.getChildAt(i).getTag().toString();
            }
            else{
                nomeCampo = null;
            }
            String valor = "";
            // CheckBox is tested before Button, and Button before TextView, because in Android
            // CheckBox extends Button and Button extends TextView; another order would send
            // checkboxes down the button or text branch.
            if(layout.getChildAt(i) instanceof CheckBox){
                if(layout.getChildAt(i).getTag()!=null) {
                    // The checked state is set from the marked map on every bind, because a
                    // recycled view still carries the previous row's state.
                    if (((CustomListView) parent).marcados.containsKey(String.valueOf(position))) {
                        ((CheckBox) layout.getChildAt(i)).setChecked(true);
                    } else {
                        ((CheckBox) layout.getChildAt(i)).setChecked(false);
                    }

                    // Toggles the mark stored under the position as text; adding a mark stores the
                    // row's cod value, so a row shown with a tagged checkbox needs a cod entry.
                    layout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((CustomListView) parent).marcados.containsKey(String.valueOf(position))) {
                                AdapterCustom.this.parent.removerMarcado(String.valueOf(position));
                            } else {
                                AdapterCustom.this.parent.addMarcado(String.valueOf(position), AdapterCustom.this.resultados.get(position).get("cod").toString());
                            }
                        }
                    });
                }
            }
            else if(layout.getChildAt(i) instanceof Button) {
                if (layout.getChildAt(i).getTag() != null) {
                    // A tag of popMenu is left for addPopup at the end of the loop; any other tag
                    // is passed to chamaFuncao as the action name together with the row and
                    // position.
                    if(!nomeCampo.equals("popMenu")) {
                        layout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((CustomListView) parent).chamaFuncao(AdapterCustom.this.resultados.get(position), v.getTag().toString(), position);
                            }
                        });

                        // A sincronizar_item button is hidden when the row's value is "0" and
                        // shown otherwise; if the row lacks that key, the view keeps its previous
                        // visibility.
                        if(nomeCampo.equalsIgnoreCase("sincronizar_item") && resultados.get(position).containsKey("sincronizar_item")){
                            if(resultados.get(position).get("sincronizar_item").equals("0")){
                                layout.getChildAt(i).setVisibility(View.GONE);
                            }
                            else
                            {
                                layout.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            else if(layout.getChildAt(i) instanceof TextView){
                if(layout.getChildAt(i).getTag() != null && nomeCampo != null){
                    // A missing key leaves valor empty, so the text is cleared rather than left
                    // over from a recycled row; the value is parsed as HTML.
                    if (resultados.get(position).containsKey(nomeCampo)) {
                        valor = resultados.get(position).get(nomeCampo);

                    }
                    ((TextView) layout.getChildAt(i)).setText(Html.fromHtml(valor));
                }
            }
            else if(layout.getChildAt(i) instanceof LinearLayout){
                // Nested layouts are bound recursively with the same position and parent.
                mapearLayout((LinearLayout)layout.getChildAt(i), position, parent);
            }

            // Apart from sincronizar_item, tagged buttons and checkboxes are shown when
            // status_exportar is "0" or absent, and hidden otherwise.
            if((layout.getChildAt(i) instanceof Button || layout.getChildAt(i) instanceof CheckBox) && nomeCampo != null && (!nomeCampo.equalsIgnoreCase("sincronizar_item") || nomeCampo.contains("excluir_") || nomeCampo.contains("alterar_"))) {
                if (resultados.get(position).containsKey("status_exportar")) {
                    if (resultados.get(position).get("status_exportar").equals("0")) {
                        layout.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        layout.getChildAt(i).setVisibility(View.GONE);
                    }
                } else {
                    layout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }

            // Compares the tag object itself rather than nomeCampo, so this applies to any child
            // type tagged popMenu.
            if("popMenu".equals(layout.getChildAt(i).getTag())){
                addPopup(layout.getChildAt(i));
            }
        }
        return convertView;
    }

    /** A new PopupMenu is built on every bind and anchored to this button, which shows it. */
    private void addPopup(View botao){
        final PopupMenu popup = new PopupMenu((Activity)context, botao);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /**
     * Recursive counterpart of getView for nested layouts: only tagged children are bound, and
     * popMenu buttons get their popup directly here rather than after the loop.
     */
    public void mapearLayout(LinearLayout linear, int position, ViewGroup parent){
        for(int i=0;i<linear.getChildCount();i++) {
            String valor = "";
            if (linear.getChildAt(i) instanceof LinearLayout) {
                mapearLayout((LinearLayout) linear.getChildAt(i), position, parent);
            } else {
                if (linear.getChildAt(i).getTag() != null) {
                    nomeCampo = linear.getChildAt(i).getTag().toString();
                    // valor is read before the type check, so every tagged child reads its field;
                    // a TextView whose key is absent shows empty text.
                    if (resultados.get(position).containsKey(nomeCampo)) {
                        valor = resultados.get(position).get(nomeCampo);
                    }

                    if (linear.getChildAt(i) instanceof CheckBox) {
                        if (linear.getChildAt(i).getTag() != null) {
                            final CheckBox check = (CheckBox) linear.getChildAt(i);
                            if (((CustomListView) parent).marcados.containsKey(String.valueOf(position))) {
                                check.setChecked(true);
                            } else {
                                check.setChecked(false);
                            }

                            check.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (((CustomListView) parent).marcados.containsKey(String.valueOf(position))) {
                                        AdapterCustom.this.parent.removerMarcado(String.valueOf(position));
                                    } else {
                                        AdapterCustom.this.parent.addMarcado(String.valueOf(position), AdapterCustom.this.resultados.get(position).get("cod").toString());
                                    }
                                }
                            });
                        }
                    } else if (linear.getChildAt(i) instanceof Button) {
                        if (linear.getChildAt(i).getTag() != null) {
                            if(!nomeCampo.equals("popMenu")) {
                                linear.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((CustomListView) parent).chamaFuncao(AdapterCustom.this.resultados.get(position), v.getTag().toString(), position);
                                    }
                                });

                                if(nomeCampo.equalsIgnoreCase("sincronizar_item") && resultados.get(position).containsKey("sincronizar_item")){
                                    if(resultados.get(position).get("sincronizar_item").equals("0")){
                                        linear.getChildAt(i).setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        linear.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                addPopup(linear.getChildAt(i));
                            }
                        }
                    } else if (linear.getChildAt(i) instanceof TextView) {
                        ((TextView) linear.getChildAt(i)).setText(Html.fromHtml(valor));
                    }
                    else if(linear.getChildAt(i) instanceof LinearLayout){
                        mapearLayout((LinearLayout)linear.getChildAt(i), position, parent);
                    }

                    // Unlike getView, every sincronizar_item control is left out here; other
                    // tagged buttons and checkboxes are shown only when status_exportar is "0" or
                    // absent.
                    if((linear.getChildAt(i) instanceof Button || linear.getChildAt(i) instanceof CheckBox) && !nomeCampo.equalsIgnoreCase("sincronizar_item")) {
                        if (resultados.get(position).containsKey("status_exportar")) {
                            if (resultados.get(position).get("status_exportar").equals("0")) {
                                linear.getChildAt(i).setVisibility(View.VISIBLE);
                            } else {
                                linear.getChildAt(i).setVisibility(View.GONE);
                            }
                        } else {
                            linear.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns the same MeuFiltro built in the constructor on every call.
     */
    @Override
    public Filter getFilter() {
        return meuFiltro;
    }
    public boolean getFiltrando(){
        return filtrando;
    }
    /**
     * Builds a new list from listaCompleta and never edits it; Android's Filter runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class MeuFiltro extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filtrando = true;
            FilterResults filterResults = new FilterResults();
            ArrayList<HashMap<String,String>> temp = new ArrayList<HashMap<String,String>>();

            // A null constraint skips the loop, so the result is empty and no rows are shown.
            if(constraint != null) {
                String filterString = constraint.toString().trim().toLowerCase();

                //parse whole list and ignore items that not contain the filter string
                for (HashMap<String,String> p : listaCompleta) {
                    String placeStr;
                    // A query that parses as an int is compared with id when the row has one, else
                    // with nome; any other query is compared with nome.
                    try{
                        Integer.parseInt(filterString);
                        if(p.containsKey("id")){
                            placeStr =  p.get("id").toLowerCase();
                        }
                        else{
                            placeStr =  p.get("nome").toLowerCase();
                        }
                    }
                    catch (Exception e){
                        placeStr =  p.get("nome").toLowerCase();
                    }

                    if(placeStr.equalsIgnoreCase("todos") || placeStr.equalsIgnoreCase("todas"))
                        temp.add(p);
                    else{
                        int cont  =0;
                        try {
                            Integer.parseInt(filterString);
                            // Numeric queries match as a prefix: "12" keeps id "123" but not
                            // "312".
                            if (placeStr.indexOf(filterString) == 0){
                                temp.add(p);
                            }
                        }
                        catch (Exception e){

                            // With pesqParcial, every space-separated word must occur somewhere:
                            // "sil ana" keeps "ana silva" because both words are found. Otherwise
                            // the whole query must be a prefix, so "sil ana" would not keep it.
                            if(parent.pesqParcial){
                                String[] arrayFiltro = filterString.toLowerCase().split(" ");
                                for(int i=0;i<arrayFiltro.length;i++){
                                    if(placeStr.contains(arrayFiltro[i])){
                                        cont++;
                                    }
                                }
                                if(cont == arrayFiltro.length){
                                    temp.add(p);
                                }
                            }
                            else
                            {
                                if (placeStr.indexOf(filterString) == 0){
                                    temp.add(p);
                                }
                            }
                        }
                    }
                }
            }
            //set the filtered result to return
            filterResults.values = temp;
            filterResults.count = temp.size();
            filtrando = false;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults filterResults) {
            // The filtered list stays displayed until addList or a mutator points resultados back
            // at the full list.
            resultados = (ArrayList<HashMap<String,String>>) filterResults.values;
            notifyDataSetChanged();
        }
    }
    public void setColor(Button botao, int cor){
        float r = Color.red(0) / 255f;
        float g = Color.green(141) / 255f;
        float b = Color.blue(78) / 255f;

        ColorMatrix cm = new ColorMatrix(new float[] { r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, 1, 0 });

        new ColorMatrixColorFilter(cm);

        // Tints the button background with cor using SRC_ATOP, which recolours the drawable's
        // painted pixels and keeps its transparency.
        botao.getBackground().setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
    }
}
