/*
 * Backs a product list view with rows of string maps, drawing each visible row as a RowProdutos
 * view and narrowing the rows as the user types either a code or words. listaCompleta holds every
 * row and resultados the rows shown; getCount, getItem and getView read resultados, while each
 * mutator edits listaCompleta, points resultados back at that same list and calls
 * notifyDataSetChanged. The filter reads the pesqParcial flag of the parent CustomListView for
 * text terms, so parent must be set before such a term is filtered. It raises filtrando while it
 * runs, and publishResults then swaps its result in as resultados.
 */
package PririRio;

import MivaLin.CustomListView;

import Linhas.RowProdutos;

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

import utilitarios.Relogio;

public class AdapterCustom extends ArrayAdapter<HashMap<String, String> > implements Filterable {
    private int layoutResourceId;
    private View layoutRow;
    private Context context;
    private int i = 0;
    private String nomeCampo = null;
    private Filter meuFiltro;
    /**
     * Set true as performFiltering starts and false just before it returns, so getFiltrando tells
     * whether a filtering pass is under way; the writes happen on the filter's worker thread.
     */
    public boolean filtrando = false;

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
            convertView = new RowProdutos(context);
        }

        ((RowProdutos)convertView).setDados(this, position, resultados.get(position));

        return convertView;
    }

    @Override
    public Filter getFilter(){
        return meuFiltro;
    }

    private class MeuFiltro extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filtrando = true;

            FilterResults filterResults = new FilterResults();
            ArrayList<HashMap<String, String>> temp = new ArrayList<>();

            // A null constraint leaves temp empty, so publishing it shows no rows at all.
            if(constraint != null){
                String term = constraint.toString().trim().toLowerCase();

                for (HashMap<String, String> p : listaCompleta) {

                    String placeStr;
                    // A term that parses as an int is compared with the row's id when the row has
                    // one, otherwise with its nome; any other term uses nome. A numeric term too
                    // large for an int, such as "99999999999", fails to parse and so is treated as
                    // text against nome.
                    try{
                        Integer.parseInt(term);
                        if(p.containsKey("id")){
                            placeStr = p.get("id").toLowerCase();
                        }else {
                            placeStr = p.get("nome").toLowerCase();
                        }
                    }catch (Exception e){
                        placeStr = p.get("nome").toLowerCase();
                    }

                    // "todos" e "todas" sempre ficam na lista
                    if(placeStr.equalsIgnoreCase("todos") || placeStr.equalsIgnoreCase("todas")){
                        temp.add(p);
                        continue;
                    }

                    try{

                        //Verifica se Número digitado bate com o número procurado
                        Integer.parseInt(term);
                        // Equality is tested only when both the row value and the term parse as
                        // integers. A non-numeric row value falls through to the text search.
                        placeStr = Relogio.formatarD6(Integer.parseInt(placeStr));   //coloca o cód do produto da lista em D6
                        // Both sides go through formatarD6 after parsing, and equal integers
                        // format to the same string, so a typed "12" matches a stored "012" as
                        // well as "12".
                        String termoD6 = Relogio.formatarD6(Integer.parseInt(term)); //coloca o cód digitado para pesquisa em D6
                        if(placeStr.equalsIgnoreCase(termoD6)){ temp.add(p);}

                    }catch (Exception e){

                        if(parent.pesqParcial){         //SE FOR true PESQUISA TODAS AS PALAVRAS EM QUALQUER POSICAO, SENAO PESQUISA DA ESQUERDA PARA A DIREITA
                            //Verifica se todas as palavras digitadas estão contidas na palavra
                            int cont = 0;
                            // A blank term splits to one empty word, which every value contains,
                            // so every row passes; "ca az" keeps "azul caneta" because both words
                            // occur in it.
                            String [] arrayFiltro = term.split(" ");    //divide todas as palavras separadas por um espaco criando um array com todas as palavras
                            for(int i = 0; i<arrayFiltro.length; i++){
                                if (placeStr.contains(arrayFiltro[i])){ // cada termo de pesquisa (arrayFiltro) deve estar contido na palavra (placeStr)
                                    cont++;
                                }
                            }
                            if(cont == arrayFiltro.length){ temp.add(p); }

                        }else
                        if(placeStr.indexOf(term) == 0) {
                            // Prefix mode compares the whole term, spaces included, with the start
                            // of the value: "caneta a" keeps "caneta azul" but not "azul caneta".
                            temp.add(p);
                        }
                    }
                }
            }
            filterResults.values = temp;
            filterResults.count = temp.size();

            // Reached only on a normal return; an exception escaping the loop, such as from a row
            // with no nome, leaves the flag true.
            filtrando = false;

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

    public boolean getFiltrando(){
        return filtrando;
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
