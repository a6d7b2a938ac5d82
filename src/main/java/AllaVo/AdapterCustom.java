/*
 * Shows rows of string maps in a list and filters them by id or name, keeping the full list in
 * listaCompleta and the visible rows in resultados. The two start as the same list. The filter's
 * publishResults swaps in a new filtered list. Every add, change or removal calls
 * notifyDataSetChanged and points resultados back at the full list, so any filter in force is
 * dropped. Each visible row is drawn by a RowClientes view, which calls back into this adapter to
 * change quantities.
 */
package AllaVo;

import MivaLin.CustomListView;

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

public class AdapterCustom extends ArrayAdapter<HashMap<String, String>> implements Filterable {
    private int layoutResourceId, i = 0;
    private Context context;
    private View layoutRow;
    private String nomeCampo = null;
    private Filter meuFiltro;
    /**
     * Owning list view; the text filter reads its pesqParcial flag, so it must be set before a
     * non-numeric search runs.
     */
    public CustomListView parent;
    public Object objParent;
    public ArrayList<HashMap<String, String>> resultados;
    //Lista para preservar os dados originais.
    public ArrayList<HashMap<String, String>> listaCompleta;
    public boolean
            filtrando = false;

    /**
     * Every constructor passes caption to ArrayAdapter too, but getCount, getItem and getView read
     * resultados instead of the adapter's own storage.
     */
    public AdapterCustom(Context context, int layoutResourceId, int resourceId, ArrayList caption) {
        super(context, layoutResourceId, resourceId, caption);
        this.context = context;
        listaCompleta = caption;
        this.resultados = listaCompleta;
        meuFiltro = new MeuFiltro();
        this.layoutResourceId = layoutResourceId;
    }

    public AdapterCustom(Context context, int layoutResourceId, ArrayList caption) {
        super(context, layoutResourceId, caption);
        this.context = context;
        this.listaCompleta = caption;
        this.resultados = listaCompleta;
        this.layoutResourceId = layoutResourceId;

        meuFiltro = new MeuFiltro();
    }

    public AdapterCustom(Context context, View layoutRow, ArrayList caption) {
        super(context, 0, caption);
        this.context = context;
        this.listaCompleta = caption;
        this.resultados = listaCompleta;
        meuFiltro = new MeuFiltro();
    }

    /**
     * With this constructor and the previous one, layoutResourceId stays 0 unless addLayout sets
     * it.
     */
    public AdapterCustom(Context context, ArrayList caption) {
        super(context, 0, caption);
        this.context = context;
        this.listaCompleta = caption;
        this.resultados = listaCompleta;
        meuFiltro = new MeuFiltro();
    }

    public void addLayout(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;

    }

    public void addList(ArrayList caption) {
        this.listaCompleta = caption;
        this.resultados = listaCompleta;
        notifyDataSetChanged();
    }

    /**
     * pos indexes listaCompleta, not the filtered resultados.
     */
    public void removeItem(int pos) {
        this.listaCompleta.remove(pos);
        resultados = listaCompleta;

        notifyDataSetChanged();
    }

    /**
     * Clears both lists because resultados may be a separate filtered list rather than the same
     * object as listaCompleta.
     */
    public void removeRegs() {
        if (this.listaCompleta != null) {
            this.listaCompleta.clear();
            resultados.clear();

            notifyDataSetChanged();
        }
    }

    public void addItem(HashMap map) {
        this.listaCompleta.add(map);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    public void addItem(HashMap map, int position) {
        this.listaCompleta.add(position, map);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    /**
     * position indexes listaCompleta; replacing a row also ends any filter.
     */
    public void alterarItem(HashMap map, int position) {
        this.listaCompleta.set(position, map);
        resultados = listaCompleta;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resultados.size();
    }

    public int getCountCompleta() {
        return listaCompleta.size();
    }

    /**
     * Reads from the full list, so row numbers here do not follow the current filter.
     */
    public HashMap getRow(int row) {
        return listaCompleta.get(row);
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Returns null rather than throwing when the list is empty or position is past its end.
        if (resultados != null && resultados.size() > 0 && position < resultados.size()) {
            return resultados.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(final int position, View layoutRow, ViewGroup viewGroup) {
        // Reuses the recycled view when given one; every row view must be a RowClientes because of
        // the cast below.
        if (layoutRow == null) {
            layoutRow = new RowClientes(context);
        }
        ((RowClientes) layoutRow).setDados(this, position, this.resultados.get(position));

        return layoutRow;
    }

    @Override
    public Filter getFilter() {
        return meuFiltro;
    }

    //Realiza a filtragem efetiva da lista (usando uma thread separada).
    private class MeuFiltro extends Filter {

        /**
         * Runs on Filter's worker thread; a null constraint gives an empty result, not the full
         * list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filtrando = true;
            FilterResults filterResults = new FilterResults();
            ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

            if (constraint != null) {
                String term = constraint.toString().trim().toLowerCase();
                for (HashMap<String, String> p : listaCompleta) {
                    String placeStr;

                    try {
                        // A term that parses as an int searches the "id" field when the row has
                        // one; any other term searches "nome", which the row must then contain.
                        Integer.parseInt(term);
                        if (p.containsKey("id")) {
                            placeStr = p.get("id").toLowerCase();
                        } else {
                            placeStr = p.get("nome").toLowerCase();
                        }
                    } catch (Exception erro) {
                        placeStr = p.get("nome").toLowerCase();
                    }

                    if (placeStr.equalsIgnoreCase("todos") || placeStr.equalsIgnoreCase("todas")) {
                        temp.add(p);
                    } else {
                        int cont = 0;
                        try {
                            // Numeric path: both the field and the term must parse as ints and
                            // match after Relogio.formatarD6. If either parse fails, the catch
                            // falls back to text matching on the same field.
                            Integer.parseInt(term);

                            placeStr = Relogio.formatarD6(Integer.parseInt(placeStr));
                            String termoD6 = Relogio.formatarD6(Integer.parseInt(term));

                            if (placeStr.equalsIgnoreCase(termoD6)) {
                                temp.add(p);
                            }
                        } catch (Exception erro) {
                            // Partial mode keeps a row only if each space-separated word of the
                            // term appears somewhere in the field. For example "cd ab" matches "ab
                            // xx cd" because cont reaches 2 of 2.
                            if (parent.pesqParcial) {
                                String[] arrayFiltro = term.split(" ");
                                for (int i = 0; i < arrayFiltro.length; i++) {
                                    if (placeStr.contains(arrayFiltro[i])) {
                                        cont++;
                                    }
                                }

                                if (cont == arrayFiltro.length) {
                                    temp.add(p);
                                }
                            } else {
                                // Without partial mode the field must start with the whole term.
                                if (placeStr.indexOf(term) == 0) {
                                    temp.add(p);
                                }
                            }
                        }
                    }
                }
            }

            //Indica o resultado da pesquisa preenchendo a lista resultados.
            filterResults.values = temp;
            filterResults.count = temp.size();
            filtrando = false;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults filterResults) {
            // Swaps in the new filtered list; listaCompleta is left untouched.
            resultados = (ArrayList<HashMap<String, String>>) filterResults.values;

            //Repassa a nova lista que passou pelo filtro.
            notifyDataSetChanged();
        }
    }

    public boolean getFiltrando() {

        return filtrando;
    }

    //Funcao para colorir o icone do botao
    public void setColor(Button view, int color) {
        float r = Color.red(000) / 255f;
        float g = Color.green(141) / 255f;
        float b = Color.blue(78) / 255f;

        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        r, 0, 0, 0, 0,
                        0, g, 0, 0, 0,
                        0, 0, b, 0, 0,
                        0, 0, 0, 1, 0
                });
        new ColorMatrixColorFilter(cm);

        // Loads the add-item icon at a fixed 60 by 60 size, tints it with the given color, and
        // places it above the button's text.
        Drawable Icone = context.getResources().getDrawable(R.drawable.add_item);
        Icone.setBounds(0, 0, 60, 60);
        Icone.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        view.setCompoundDrawables(null, Icone, null, null);
    }
}
