/*
 * Holds one agenda row as plain strings, with a getter and setter per field and no logic of its
 * own. getAgendaDoDia in AgendaDatabaseHelper builds these from the agenda table, turning the
 * stored dates and time into display form before setting them.
 */
package br.com.zennotro.brdoctormob.classes;

/**
 * Registro de um horário da agenda.
 */
public class AgendaDia {

    /**
     * Not set by getAgendaDoDia, which also leaves agUnic and agClienteCodigo null.
     */
    private String _id;
    private String agUnic;
    /**
     * Date in dd/MM/yyyy, converted by getAgendaDoDia from the stored yyyy-MM-dd form.
     */
    private String agData;
    /**
     * Only the first five characters of the stored time, so "14:30:00" becomes "14:30".
     */
    private String agHora;
    private String agClienteNome;
    private String agClienteCodigo;
    private String agClienteConvenio;
    /**
     * Stays null when the stored scheduling date is null or empty; otherwise it is dd/MM/yyyy,
     * like agData.
     */
    private String agDataAgendamento;
    private String agObservacoes;

    public String get_id() {
        return _id;
    }

    public void set_id(String mId) {
        this._id = mId;
    }

    public String getAgUnic() {
        return agUnic;
    }

    public void setAgUnic(String mAgUnic) {
        this.agUnic = mAgUnic;
    }

    public String getAgData() {
        return agData;
    }

    public void setAgData(String magData) {
        this.agData = magData;
    }

    public String getAgHora() {
        return agHora;
    }

    public void setAgHora(String mAgHora) {
        this.agHora = mAgHora;
    }

    public String getAgClienteNome() {
        return agClienteNome;
    }

    public void setAgClienteNome(String mAgClienteNome) {
        this.agClienteNome = mAgClienteNome;
    }

    public String getAgClienteCodigo() {
        return agClienteCodigo;
    }

    public void setAgClienteCodigo(String mAgClienteCodigo) {
        this.agClienteCodigo = mAgClienteCodigo;
    }

    public String getAgClienteConvenio() {
        return agClienteConvenio;
    }

    public void setAgClienteConvenio(String mAgConvenio) {
        this.agClienteConvenio = mAgConvenio;
    }

    public String getAgDataAgendamento() {
        return agDataAgendamento;
    }

    public void setAgDataAgendamento(String magDataAgendamento) {
        this.agDataAgendamento = magDataAgendamento;
    }

    public String getAgObservacoes() {
        return agObservacoes;
    }

    public void setAgObservacoes(String magObservacoes) {
        this.agObservacoes = magObservacoes;
    }


    /**
     * Prints all nine fields, with unset ones shown as null.
     */
    @Override
    public String toString() {
        return "AgendaDia{" +
                "_id='" + _id + '\'' +
                ", agUnic='" + agUnic + '\'' +
                ", agData='" + agData + '\'' +
                ", agHora='" + agHora + '\'' +
                ", agClienteNome='" + agClienteNome + '\'' +
                ", agClienteCodigo='" + agClienteCodigo + '\'' +
                ", agClienteConvenio='" + agClienteConvenio + '\'' +
                ", agDataAgendamento='" + agDataAgendamento + '\'' +
                ", agObservacoes='" + agObservacoes + '\'' +
                '}';
    }
}
