/*
 * Backs a list view with rows of string maps, drawing each visible row as a RowTelasAbertas view
 * and narrowing the rows to those whose name holds every typed word. Two list fields are kept:
 * listaCompleta holds every row and resultados the rows now shown, and getCount, getItem and
 * getView read only resultados. Each mutator edits listaCompleta, points resultados back at that
 * same list and calls notifyDataSetChanged, so a filter in effect is dropped by any edit. The
 * filter builds its result from listaCompleta in performFiltering, and publishResults then swaps
 * that result in as resultados.
 */
package IxvaNix;

import MivaLin.CustomListView;

import Linhas.RowTelasAbertas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;

import br.com.quarerex.junior.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterCustom extends ArrayAdapter<HashMap<String, String> > implements Filterable {
    private int layoutResourceId;
    private View layoutRow;
    private Context context;
    private int i = 0;
    private String nomeCampo = null;
    private Filter meuFiltro;

    public Object objParent;
    public CustomListView parent;
    public ArrayList<HashMap<String, String> > listaCompleta;
    public ArrayList<HashMap<String, String> > resultados;

    public AdapterCustom(Context context, int layoutResourceId, int textViewResourceId, ArrayList textos) {
        super(context, layoutResourceId, textViewResourceId, textos);
        this.context = context;
        this.listaCompleta = textos;
        // resultados starts as the very same list object as listaCompleta, so until a filter
        // result is published an edit to one is an edit to the other.
        this.resultados = listaCompleta;
        this.meuFiltro = new MeuFiltro();
        this.layoutResourceId = layoutResourceId;
    }

    public AdapterCustom(Context context, int layoutResourceId, ArrayList textos) {
        super(context, layoutResourceId, textos);
        this.context = context;
        this.listaCompleta = textos;
        this.resultados = listaCompleta;
        this.layoutResourceId = layoutResourceId;
        this.meuFiltro = new MeuFiltro();
    }

    public AdapterCustom(Context context, View layoutResourceId, ArrayList textos) {
        super(context, 0, textos);
        this.context = context;
        this.listaCompleta = textos;
        this.resultados = listaCompleta;
        this.meuFiltro = new MeuFiltro();
    }

    public AdapterCustom(Context context, ArrayList textos) {
        super(context, 0, textos);
        this.context = context;
        this.listaCompleta = textos;
        this.resultados = listaCompleta;
        this.meuFiltro = new MeuFiltro();
    }

    public void addLayout(int layoutResource){
        layoutResourceId = layoutResource;
    }

    /**
     * The caller's list object itself becomes both the full and the shown list, so changes the
     * caller later makes to it show up on the next refresh.
     */
    public void addList(ArrayList lista){
        listaCompleta = lista;
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    public void removeItem(int item){
        listaCompleta.remove(item);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    /**
     * Clears both lists; when they are one object the second clear changes nothing more, and when
     * a filter result is shown it empties that too. Nothing happens while listaCompleta is null.
     */
    public void removeRegs(){
        if(listaCompleta != null){
            listaCompleta.clear();
            resultados.clear();
            notifyDataSetChanged();
        }
    }

    public void addItem(HashMap item){
        listaCompleta.add(item);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    public void addItem(HashMap item, int posicao){
        listaCompleta.add(posicao, item);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    public void alterarItem(HashMap item, int posicao){
        listaCompleta.set(posicao, item);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return resultados.size();
    }

    public int getCountCompleta(){
        return listaCompleta.size();
    }

    /**
     * Indexes the full list, not the shown one, so after filtering a position taken from getView
     * can name a different row here.
     */
    public HashMap getRow(int row){
        return  listaCompleta.get(row);
    }

    @Override
    public HashMap<String, String> getItem(int position){
        // An empty list or a position at or past the end gives null instead of throwing; a
        // negative position still reaches get and throws.
        if(resultados != null && resultados.size() > 0 && position < resultados.size()){
            return resultados.get(position);
        }else{
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row passed back by the list is reused, and the cast below relies on every
        // such row having been built here.
        if(convertView == null){
            convertView = new RowTelasAbertas(context);
        }

        ((RowTelasAbertas)convertView).setDados(this, position, resultados.get(position));

        return convertView;
    }

    @Override
    public Filter getFilter(){
        return meuFiltro;
    }

    private class MeuFiltro extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<HashMap<String, String>> temp = new ArrayList<>();

            // A null constraint leaves temp empty, so publishing it shows no rows at all.
            if(constraint != null){
                String term = constraint.toString().trim().toLowerCase();

                for (HashMap<String, String> p : listaCompleta) {

                    // Every row needs a nome key, because its value is lowercased here with no
                    // null check.
                    String placeStr = p.get("nome").toLowerCase();

                    // | <todos> | <todas> | Não aplicar filtragem a esses nomes
                    if(placeStr.equalsIgnoreCase("<todos>") || placeStr.equalsIgnoreCase("<todas>")){
                        temp.add(p);
                        continue;
                    }

                    int cont = 0;
                    // Every word of the term must occur somewhere in the name, in any order: the
                    // term "ab cd" keeps "xcd yab" since both words occur, giving cont 2, equal to
                    // the word count. A blank term splits to one empty word, which every name
                    // contains, so all rows pass.
                    String [] separaFiltro = term.split(" ");//Separa toda(s) a(s) palavra(s)
                    for(int i = 0; i<separaFiltro.length; i++){
                        if (placeStr.contains(separaFiltro[i])){
                            cont++;
                        }
                    }
                    if(cont == separaFiltro.length){ temp.add(p); }
                }
            }
            filterResults.values = temp;
            filterResults.count = temp.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults filterResults) {
            // The result object itself becomes the shown list, so getCount and getView read only
            // the matching rows until the next mutator or filter pass.
            resultados = (ArrayList<HashMap<String, String>>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the add_item drawable on top of botao, bounded to 60 by 60 pixels and tinted with cor
     * through SRC_ATOP, which keeps the icon's shape and replaces its colour.
     */
    public void setColor(Button botao, int cor){
        float r = Color.red(0)/255.0F;            //0
        float g = Color.green(0x8D)/255.0F;       //141
        float b = Color.blue(0x4E)/255.0F;        //78
        float[] matrixArray = {r,0,0,0,0, 0,g,0,0,0, 0,0,b,0,0, 0,0,0,1,0};
        ColorMatrix cm = new ColorMatrix(matrixArray);
        new ColorMatrixColorFilter(cm);
        Drawable icon = context.getResources().getDrawable(R.drawable.add_item);
        int sizePx = 60; // size in pixels
        icon.setBounds(0,0,sizePx,sizePx);
        icon.setColorFilter(cor, PorterDuff.Mode.SRC_ATOP);
        botao.setCompoundDrawables(null, icon, null, null);
    }
}
