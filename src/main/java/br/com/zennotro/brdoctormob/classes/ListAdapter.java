/*
 * Binds AgendaDia entries to agenda_linha_hora rows in a ListView, showing the hour, client name
 * and convenio text.
 */
package br.com.zennotro.brdoctormob.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.zennotro.brdoctormob.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter<AgendaDia> {

    /**
     * This is the same list handed to ArrayAdapter, and getView indexes it directly by position.
     */
    List<AgendaDia> agReg;

    public ListAdapter(Context context, int textViewResourceId, List<AgendaDia> agReg) {
        super(context, textViewResourceId, agReg);
        this.agReg = agReg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A row is inflated only when no recycled view is offered; its three TextViews are cached
        // in a ViewHolder tag so that reused rows skip findViewById.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.agenda_linha_hora, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.hora = rowView.findViewById(R.id.hora);
            viewHolder.cliente = rowView.findViewById(R.id.cnome);
            viewHolder.convenio = rowView.findViewById(R.id.cconvenio);
            rowView.setTag(viewHolder);
        }
        // Every row, new or recycled, is rebound here, because a recycled row still holds the text
        // of another position.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.hora.setText(agReg.get(position).getAgHora());
        holder.cliente.setText(agReg.get(position).getAgClienteNome());
        holder.convenio.setText(agReg.get(position).getAgClienteConvenio());
        return rowView;
    }

    static class ViewHolder {
        TextView hora;
        TextView cliente;
        TextView convenio;
    }
}
