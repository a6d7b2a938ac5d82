/*
 * Walks a LinearLayout tree and collects every tagged Button or TextView (EditText included) into
 * a map keyed by the tag text, so screens can reach their fields by tag. Mapear starts a fresh
 * map, and mapearLayout recurses into nested LinearLayouts, adding to that same map.
 */
package utilitarios;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class MapearCampos{
    /**
     * Created by Mapear; mapearLayout writes into it, so it needs Mapear to have run first.
     */
    HashMap<String, Object> campos;

    /**
     * Nested LinearLayouts are searched whatever their tag, while views inside other container
     * types are not visited. When two views share a tag, the one reached later replaces the
     * earlier one.
     */
    public HashMap Mapear(LinearLayout root){
        campos = new HashMap<String, Object>();
        for(int i = 0; i < root.getChildCount(); i++){
            if(root.getChildAt(i) instanceof LinearLayout) mapearLayout((LinearLayout) root.getChildAt(i));
            else if(root.getChildAt(i).getTag()!=null){
                if(root.getChildAt(i) instanceof  Button) campos.put(root.getChildAt(i).getTag().toString(), root.getChildAt(i));
                else if(root.getChildAt(i) instanceof TextView) campos.put(root.getChildAt(i).getTag().toString(), root.getChildAt(i));
                else if(root.getChildAt(i) instanceof EditText) campos.put(root.getChildAt(i).getTag().toString(), root.getChildAt(i));
                else if(root.getChildAt(i) instanceof LinearLayout) mapearLayout((LinearLayout) root.getChildAt(i));
            }
        }
        return campos;
    }
    public void mapearLayout(LinearLayout llRoot){
        for(int i = 0; i < llRoot.getChildCount(); i++){
            if(llRoot.getChildAt(i) instanceof LinearLayout) mapearLayout((LinearLayout) llRoot.getChildAt(i));
            else if(llRoot.getChildAt(i).getTag()!=null){
                if(llRoot.getChildAt(i) instanceof  Button) campos.put(llRoot.getChildAt(i).getTag().toString(), llRoot.getChildAt(i));
                else if(llRoot.getChildAt(i) instanceof TextView) campos.put(llRoot.getChildAt(i).getTag().toString(), llRoot.getChildAt(i));
                else if(llRoot.getChildAt(i) instanceof EditText) campos.put(llRoot.getChildAt(i).getTag().toString(), llRoot.getChildAt(i));
                else if(llRoot.getChildAt(i) instanceof LinearLayout) mapearLayout((LinearLayout) llRoot.getChildAt(i));
            }
        }
    }
}
