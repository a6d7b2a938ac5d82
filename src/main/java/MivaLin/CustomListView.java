/*
 * Wraps a ListView so callers can drive either a built-in AdapterCustom or any adapter object
 * passed to addProviderCustom through one set of list operations. Every operation checks
 * adapterCustom. When it is null the typed adapter field is used directly; otherwise the
 * same-named public method is looked up on the custom object by reflection, and most failures are
 * reported as a long Toast instead of thrown. Tapping a row passes its map to chamaFuncao, which
 * copies values into tagged return views and then calls a callback registered by name. An attached
 * EditText drives filtering, and a separate map tracks marked rows by key.
 */
package MivaLin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsonCustom.Regs;

import org.json.JSONArray;

public class CustomListView extends ListView {

	/**
	 * Built-in adapter, created by addProvider or addLayoutRow. It is only used while
	 * adapterCustom is null, so the built-in branches of the other methods need one of those calls
	 * first.
	 */
	public AdapterCustom adapter;
	public EditText filtro;
	/**
	 * Reflection handle and parameter array reused by each chamaFuncao call; the other methods use
	 * locals of the same names instead.
	 */
	public Method metodo;
	public Class[] parameterTypes;
	/**
	 * Views filled on row selection; each view's tag names the map key whose value it shows.
	 */
	public Object objRetorno [];
	public String camposFuncaoRetorno [];
	public String nomeFuncao = null;
	/**
	 * Target of the selection callback named by nomeFuncao; both are set by addFuncao or
	 * addCamposRetorno.
	 */
	public Object obj;
	public Object objFiltroBanco;
	/**
	 * The method named here is called on objFiltroBanco when the filter text is exactly one
	 * character long; while it is null, typing only filters locally.
	 */
	public String nomeFuncaoFiltroBanco = null;
	/**
	 * Static, so every constructor overwrites it, and convDens and the Toasts use the context of
	 * the most recently built instance.
	 */
	public static Context context;
	/**
	 * Rows handed to the adapter when it is created or attached; each row maps column names to
	 * string values.
	 */
	public ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String,String>>();
	public Regs regJson = new Regs();
	/**
	 * Passed as the boolean argument of the database filter callback.
	 */
	public boolean pesqParcial = false;
	/**
	 * Marked rows, mapping key to chave; indicesMarcados is rebuilt from these keys after each
	 * change, so positions in that list index into this map.
	 */
	public HashMap<String, String> marcados = new HashMap<String, String>();
	public List indicesMarcados = new ArrayList ();
	public boolean processando = false;
	public int totalItemsHeight = 0;
	/**
	 * Non-null once addProviderCustom runs, and from then on every operation goes through
	 * reflection and the adapter field is ignored. It must be an ArrayAdapter, since it is cast
	 * for setAdapter and notifyDataSetChanged.
	 */
	public Object adapterCustom;
	private Method metodoBanco;
	private Class[] parameterTypesBanco;
	
	public CustomListView(Context context) {
		super(context);
		this.context = context;
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Attaches whichever adapter is active, loads lista into it and installs the row click
	 * handler. In built-in mode the adapter must already exist. In custom mode a failing
	 * reflective call shows a Toast, and the click listener is still installed.
	 */
	public void Inicio (){
		
		if ( adapterCustom == null ){
			adapter.addList(lista);
			adapter.notifyDataSetChanged();
			//Seta o objeto na listView
			setAdapter(adapter);
		}else{
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[1];
				parameterTypes[0] = ArrayList.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("addList", parameterTypes );
				// getMethod matches exact declared types, so the custom adapter's addList must be
				// public and declared with an ArrayList parameter, not List or Collection.
				metodo.invoke(adapterCustom, lista );
				((ArrayAdapter)adapterCustom).notifyDataSetChanged();
				setAdapter( (ArrayAdapter) adapterCustom);

			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
		// Sets the same selection listener as addProvider and addProviderCustom.
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
               // The adapter item at the clicked position must be a HashMap, otherwise the cast
               // throws inside the click handler.
               HashMap pesquisa =  (HashMap) getAdapter().getItem(position);
               chamaFuncao(pesquisa, "selecao", position);
            }
        });
		
	}
	
	/**
	 * Creates and attaches the built-in adapter with the given row layout only when no custom
	 * adapter is set; the click listener is installed in both cases.
	 */
	public void addProvider(int layoutModelo) {
		
		if(adapterCustom == null){
			//Cria o adapter
			adapter = new AdapterCustom(getContext(), layoutModelo, lista);
			// Gives the adapter a back-reference to this list.
			adapter.parent = this;
			//Adiciona a lista ao adapter
			adapter.addList(lista);
			//avisa ao adapter que os dados mudaram
			adapter.notifyDataSetChanged();
			//Seta o objeto na listView
			setAdapter(adapter);
		}

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
               HashMap pesquisa =  (HashMap) getAdapter().getItem(position);
               chamaFuncao(pesquisa, "selecao", position);
            }
        });
	}
	
	/**
	 * Stores the object before attaching it, so later calls take the reflective branch even if the
	 * attach below fails.
	 */
	public void addProviderCustom(Object obj) {
		adapterCustom = obj;
		
		try {
			//Cria o parametro que a função necessita
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = ArrayList.class;
			
			//Busca o método na classe passada
			Method metodo = adapterCustom.getClass().getMethod("addList", parameterTypes );
			metodo.invoke(adapterCustom, lista );
			((ArrayAdapter)adapterCustom).notifyDataSetChanged();
			
			setAdapter( (ArrayAdapter) adapterCustom);
			
		} catch (Exception erro) {
			Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
		}
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
               HashMap pesquisa =  (HashMap) getAdapter().getItem(position);
               chamaFuncao(pesquisa, "selecao", position);
            }
        });
	}
	
	
	/**
	 * Same creation as addProvider but with no click listener, so rows built this way do not
	 * trigger chamaFuncao.
	 */
	public void addLayoutRow(int layoutModelo) {
		if(adapterCustom == null){
			//Cria o adapter
			adapter = new AdapterCustom(getContext(), layoutModelo, lista);
			adapter.parent = this;
			//Adiciona a lista ao adapter
			adapter.addList(lista);
		
			//avisa ao adapter que os dados mudaram
			adapter.notifyDataSetChanged();
			//Seta o objeto na listView
			setAdapter(adapter);
		}
	}
		
	/**
	 * The reflective getCount result is read through toString and parseInt, so any return value
	 * that prints as an integer works. If the call fails, the method returns 0. In built-in mode
	 * the count is the size of resultados.
	 */
	public int getTamanho(){
		int len = 0;
		
		if(adapterCustom == null){
			len = adapter.resultados.size();
		}else{
			try{
				Method metodo = adapterCustom.getClass().getMethod("getCount");
				len = Integer.parseInt(metodo.invoke(adapterCustom).toString());
			}catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
		return len;
	}
		
	/**
	 * Clears the rows and also every mark, so no marks survive an emptied list. In custom mode
	 * notifyDataSetChanged is not called here.
	 */
	public void removeRegs(){
		
		if(adapterCustom == null){
			adapter.removeRegs();
			adapter.notifyDataSetChanged();
		}else{
			try {
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("removeRegs");
				metodo.invoke(adapterCustom);
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
		marcados.clear();
		indicesMarcados.clear();
	}
	
	/**
	 * Removes the first row only when its "cod" value is empty, then reapplies the current filter
	 * text so the visible rows match. It does nothing on an empty list. Built-in mode checks
	 * listaCompleta; custom mode checks the row returned by getRow(0).
	 */
	public void removerItemTodos(){
		
		if(this.getAdapter().getCount() > 0 ){
			
			if(adapterCustom == null){
				// Reads the full list rather than the filtered view, so the check still applies
				// when the filter hides the first row.
				if(((AdapterCustom)this.getAdapter()).listaCompleta.get(0).get("cod").equals("")){
					//remove o primeiro item, que tem cod vazio
					((AdapterCustom)this.getAdapter()).removeItem(0);
					
					if(filtro != null){
						((AdapterCustom) this.getAdapter()).getFilter().filter( filtro.getText() );
					}
				}
			}else{
				try{
					//Cria o parametro que a função necessita
					Class[] parameterTypes = new Class[1];
					parameterTypes[0] = int.class;
					
					//Busca o método na classe passada
					Method metodo = adapterCustom.getClass().getMethod("getRow",parameterTypes);
					HashMap<String,String> item = (HashMap<String,String>)metodo.invoke(adapterCustom, 0);
					
					if (item.get("cod").equals("")) {
						//Cria o parametro que a função necessita
						parameterTypes = new Class[1];
						parameterTypes[0] = int.class;
						
						//Busca o método na classe passada
						metodo = adapterCustom.getClass().getMethod("removeItem",parameterTypes);
						metodo.invoke(adapterCustom, 0);
						
						if(filtro != null){
							metodo = adapterCustom.getClass().getMethod("getFilter");
							((Filter) metodo.invoke(adapterCustom)).filter( filtro.getText() );
						}
					}
				}catch (Exception erro) {
					Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	/**
	 * Reapplies the filter EditText's current text; does nothing until addFiltro has set filtro.
	 */
	public void filtrar(){
		if(adapterCustom == null){
			if(filtro != null){
				((AdapterCustom) getAdapter()).getFilter().filter( filtro .getText() );
			}
		}else{
			if(filtro != null){
				try{
					Method metodo = adapterCustom.getClass().getMethod("getFilter");
					((Filter) metodo.invoke(adapterCustom)).filter(filtro.getText());
				}catch (Exception erro) {
					Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Removes the row only if posicao is below the full list size, so an out-of-range index is
	 * skipped rather than thrown. Marks are keyed by position as a string: with 3 rows,
	 * removerItem(3) removes no row but still drops mark "3", and the keys of other marks are left
	 * as they are.
	 */
	public void removerItem(int posicao) {
		if(adapterCustom == null){
			if(adapter.listaCompleta.size() > posicao){
				adapter.removeItem(posicao);
			}
		}else{
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[1];
				parameterTypes[0] = int.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("getCountCompleta");
				// The bound comes from getCountCompleta, matching the listaCompleta size check in
				// the built-in branch.
				int total = Integer.parseInt(metodo.invoke(adapterCustom).toString());
		
				if(total > posicao){
					metodo = adapterCustom.getClass().getMethod("removeItem",parameterTypes);
					metodo.invoke(adapterCustom,posicao);
				}
				
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
		//remove o item do marcados
		marcados.remove(String.valueOf(posicao));
		//recria a lista do marcados
		indicesMarcados = new ArrayList(marcados.keySet());
	}
	
	/**
	 * Replaces the row at posicao and then refilters, so the change shows under the current filter
	 * text.
	 */
	public void alterarItem(HashMap item, int posicao){
		if(adapterCustom == null){
			adapter.alterarItem(item, posicao);
			
			if(filtro != null){
				((AdapterCustom) getAdapter()).getFilter().filter( filtro .getText() );
			}
		}else{
			
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[2];
				parameterTypes[0] = HashMap.class;
				parameterTypes[1] = int.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("alterarItem",parameterTypes);
				// The custom adapter must declare alterarItem(HashMap, int) with a primitive int;
				// a method taking Integer would not match.
				metodo.invoke(adapterCustom, item,posicao);

				if(filtro != null){
					metodo = adapterCustom.getClass().getMethod("getFilter");
					((Filter) metodo.invoke(adapterCustom)).filter(filtro.getText());
				}
				
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Returns null when the row lacks the column or when the reflective call fails. Built-in mode
	 * reads resultados, and an index outside it throws; in custom mode a getItem failure becomes a
	 * Toast.
	 */
	public String getColuna(int linha, String coluna){
		String retorno = null;
		
		if(adapterCustom == null){
			if(adapter.resultados.get(linha).containsKey(coluna)){
				retorno = adapter.resultados.get(linha).get(coluna);
			}
		}else{
		
			try {
			//Cria o parametro que a função necessita
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = int.class;
			
			//Busca o método na classe passada
			Method metodo = adapterCustom.getClass().getMethod("getItem",parameterTypes);
			
			HashMap<String,String> item = (HashMap<String,String>)metodo.invoke(adapterCustom, linha);
			if(item.containsKey(coluna)){
				retorno = item.get(coluna);
			}
		} catch (Exception erro) {
			Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
		}
		}
		return retorno;
	}
	
	/**
	 * In custom mode, returns null after a Toast if getItem fails.
	 */
	public HashMap<String, String> getLinha(int linha){
		HashMap<String,String> retorno = null;
		
		if(adapterCustom == null){
			retorno = adapter.resultados.get(linha);
		}else{
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[1];
				parameterTypes[0] = int.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("getItem",parameterTypes);
				retorno = (HashMap<String,String>)metodo.invoke(adapterCustom, linha);
		
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
		return retorno;
	}
	
	/**
	 * Appends rows without refiltering, unlike the positional addItem.
	 */
	public void addList(ArrayList lista){
		if(adapterCustom == null){
			adapter.addList(lista);
		}else{
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[1];
				parameterTypes[0] = ArrayList.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("addList",parameterTypes);
				metodo.invoke(adapterCustom, lista);
				
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void addItem(HashMap<String, String> Item){
		if(adapterCustom == null){
			adapter.addItem(Item);
		}else{
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[1];
				parameterTypes[0] = HashMap.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("addItem",parameterTypes);
				metodo.invoke(adapterCustom, Item);
				
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Inserts at posicao and reapplies the filter, so the new row appears only if it matches the
	 * current text.
	 */
	public void addItem(HashMap<String, String> Item, int posicao){
		if(adapterCustom == null){
			adapter.addItem(Item,posicao);
			
			if(filtro != null){
				((AdapterCustom) getAdapter()).getFilter().filter( filtro .getText() );
			}
		}else{
			
			try {
				//Cria o parametro que a função necessita
				Class[] parameterTypes = new Class[2];
				parameterTypes[0] = HashMap.class;
				parameterTypes[1] = int.class;
				
				//Busca o método na classe passada
				Method metodo = adapterCustom.getClass().getMethod("addItem",parameterTypes);
				metodo.invoke(adapterCustom, Item,posicao);

				if(filtro != null){
					metodo = adapterCustom.getClass().getMethod("getFilter");
					((Filter) metodo.invoke(adapterCustom)).filter(filtro.getText());
				}
				
			} catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Replaces the whole set of return views on each call; chamaFuncao writes only to TextView
	 * instances that have a non-null tag.
	 */
	public void addObjRetorno(Object... objeto) {
		objRetorno = objeto;
	}
	
	public void addCamposRetorno(Object objeto, String nomeFuncao, String... campos) {
		this.obj = objeto;
		this.nomeFuncao = nomeFuncao;
		camposFuncaoRetorno = campos;
	}
	
	/**
	 * Converts density-independent units to pixels, rounding up: at density 1.5, 7 becomes
	 * ceil(10.5) = 11. A constructor must have run first, because context is static.
	 */
	public static int convDens(int tamanho){
		return (int) Math.ceil(tamanho * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Keeps the field and filters on each text change. With a database callback registered, the
	 * first character calls that callback (typing "a" passes "a" and pesqParcial), longer text
	 * filters locally, and clearing the text does nothing. Without a callback, every change
	 * filters locally.
	 */
	public void addFiltro( EditText objFiltro ){
		filtro = objFiltro;

	   filtro.addTextChangedListener( new TextWatcher() {
		   	
            @SuppressWarnings("unchecked")
			public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
				if(nomeFuncaoFiltroBanco != null ){
					if( filtro.getText().length() == 1){
						// Local flag: if getFiltrando is missing or throws, the exception is
						// swallowed and the flag stays false, so the callback still runs.
						boolean processando = false;
						try{
							if(adapterCustom == null){
								Method metodo = ((AdapterCustom)getAdapter()).getClass().getMethod("getFiltrando");
								 processando = Boolean.parseBoolean(metodo.invoke(getAdapter()).toString());
							}else{
								Method metodo = adapterCustom.getClass().getMethod("getFiltrando");
								processando = Boolean.parseBoolean(metodo.invoke(adapterCustom).toString());
							}
						}catch( Exception erro){
							
						}
						
						// Skips the database call while the adapter reports that it is still
						// filtering.
						if(processando == false){
							try {
								//Cria o parametro que a função necessita
								parameterTypesBanco = new Class[2];
								parameterTypesBanco[0] = String.class;
								parameterTypesBanco[1] = boolean.class;

								//Busca o método na classe passada
								metodoBanco = objFiltroBanco.getClass().getMethod(nomeFuncaoFiltroBanco, parameterTypesBanco);
								// The callback must be public and declared with (String, boolean),
								// the boolean being a primitive.
								metodoBanco.invoke(objFiltroBanco, filtro.getText().toString(),pesqParcial);
								
							} catch (Exception erro) {
								Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
							}
							
						}
						
					}else if (filtro.getText().length() > 1){
						// Failures while filtering here are swallowed silently, unlike in the
						// final branch, which shows a Toast.
						try{

							if(adapterCustom == null){
								((AdapterCustom) getAdapter()).getFilter().filter(cs);
							}else{
								Method metodo = adapterCustom.getClass().getMethod("getFilter");
								((Filter) metodo.invoke(adapterCustom)).filter(cs);
							}
							
						}catch( Exception erro){}
					}
					
				}else if (adapterCustom == null) {
					try{
						((AdapterCustom) getAdapter()).getFilter().filter(cs);
					}catch(Exception erro){}
				}else{
					try{
						if(adapterCustom == null){
							((AdapterCustom) getAdapter()).getFilter().filter(cs);
						}else{
							Method metodo = adapterCustom.getClass().getMethod("getFilter");
							((Filter) metodo.invoke(adapterCustom)).filter(cs);
						}
						
					}catch (Exception erro) {
						Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
					}
				}
            }
           
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    				int after) {
            }
           
            @Override
            public void afterTextChanged(Editable s) {
            }
    });
		
	}

	public void filtrarBanco(final String parametro, String chave,
			final boolean tipo) {

	}

	/**
	 * Filters by parametro and resets the processando field; the text watcher reads getFiltrando
	 * from the adapter, not this field.
	 */
	public void filtroInterno(final String parametro) {
		if(adapterCustom == null){
			((AdapterCustom) getAdapter()).getFilter().filter(parametro);
			processando = false;
		}else{
			try{
				Method metodo = adapterCustom.getClass().getMethod("getFilter");
				((Filter) metodo.invoke(adapterCustom)).filter(parametro);

			}catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
			
			processando = false;
		}

	}

	public void popularLista( JSONArray json, String frase ){
		if(json != null ){
			try{
					for (int i = 0; i < json.length(); i++) {
						regJson.getCampo("cod", i);
					}
								
			}catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * objeto must have a public method named nomFuncao that takes one HashMap.
	 */
	public void addFuncao(Object objeto, String nomFuncao) {
		this.obj = objeto;
		this.nomeFuncao = nomFuncao;
	}

	/**
	 * Registers the callback that the text watcher invokes on the first typed character.
	 */
	public void addFuncaoFiltroBanco(Object objeto, String nomFuncao) {
		this.objFiltroBanco = objeto;
		this.nomeFuncaoFiltroBanco = nomFuncao;
	}
	
	/**
	 * First copies values into the return views, then calls the callback; each part is skipped
	 * while its field is null. Clicks pass tipo as "selecao". A view whose tag names a missing key
	 * gets null text.
	 */
	public void chamaFuncao(HashMap<String, String> pesquisa, String tipo, int linha) {
		if(objRetorno != null){
	    	for (int i = 0; i < objRetorno.length; i++) {
				if(objRetorno[i] instanceof TextView){
					TextView campo = (TextView) objRetorno[i];
					if(campo.getTag() != null){
						campo.setText(pesquisa.get(campo.getTag().toString()));
					}
				}else if(objRetorno[i] instanceof EditText){
					EditText campo = (EditText) objRetorno[i];
					if(campo.getTag() != null){
						campo.setText(pesquisa.get(campo.getTag().toString()));
					}
				}
			}
    	}
    	
		if(nomeFuncao != null){
			try{
			//Cria o parametro que a função necessita
			parameterTypes = new Class[1];
			parameterTypes[0] = HashMap.class;
			HashMap parametro = pesquisa;
			// These keys are written into the passed map itself rather than a copy, so the
			// caller's map keeps them. Clicking row 4, for example, adds index "4".
			parametro.put("tipoRetorno", tipo);
			parametro.put("index", String.valueOf(linha));
			
			metodo = obj.getClass().getMethod(nomeFuncao,parameterTypes);
			metodo.invoke(obj, parametro );
				
			}catch (Exception erro) {
				Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Putting an existing key replaces its chave without adding a second index. The list follows
	 * HashMap key order, not the order in which marks were added.
	 */
	public void addMarcado(String key, String chave) {
		marcados.put(key, chave);
		indicesMarcados = new ArrayList(marcados.keySet());
	}
	
	public void removerMarcado(String key) {
		marcados.remove(key);
		indicesMarcados = new ArrayList(marcados.keySet());
	}
	
	/**
	 * index refers to indicesMarcados, which follows HashMap order; an index outside that list
	 * throws.
	 */
	public String getKeyMarcado(int index) {
		return (String) indicesMarcados.get(index);
	}
	
	/**
	 * Returns the chave stored for the index-th mark, using the same ordering and bounds as
	 * getKeyMarcado.
	 */
	public String getChaveMarcado(int index){
		String key = (String) indicesMarcados.get(index);
		return marcados.get(key);
	}

}
