/*
 * Client-side proxy for a set of remote server methods: each public method of the nested class
 * sends one named call over the connection held by DSAdmin and returns the JSON object read back
 * from the command. Every call keeps the same order: create a command, set the HTTP method and the
 * remote method name, prepare it with a parameter metadata array, write inputs by position,
 * execute, then read the last parameter as the result. Each metadata array is built on first use
 * and cached in a private field of the instance, so later calls on the same proxy reuse it. All
 * calls declare DBXException.
 */
package com.lanronia.javaandroid;

/**
 * Serves only as a container; the proxy is the static nested class, so it can be created without
 * an instance of this outer class.
 */
public class DSProxy {

	/**
	 * Each remote call is a pair of members: a cached metadata getter and the call itself, which
	 * reaches the server through getConnection() inherited from DSAdmin.
	 */
	public static class TServerMethods1 extends DSAdmin {

		/**
		 * Hands the connection to DSAdmin; every call below obtains it again through
		 * getConnection().
		 */
		public TServerMethods1(DSRESTConnection Connection) {
			super(Connection);
		}

		/**
		 * Null until the getter below first runs; from then on the same array is passed to every
		 * ConsultarAgenda command on this instance.
		 */
		private DSRESTParameterMetaData[] TServerMethods1_ConsultarAgenda_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_ConsultarAgenda_Metadata() {
			if (TServerMethods1_ConsultarAgenda_Metadata == null) {
				// Positions in this array fix the indices ConsultarAgenda uses: DataIni 0, DataFim
				// 1, CodProfissional 2, versao 3, and the unnamed entry 4 read back as the result;
				// reordering entries without changing the setters would send values under the
				// wrong names or types.
				TServerMethods1_ConsultarAgenda_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("DataIni", 1, 26, "string"),
					new DSRESTParameterMetaData("DataFim", 1, 26, "string"),
					new DSRESTParameterMetaData("CodProfissional", 1, 6, "Integer"),
					new DSRESTParameterMetaData("versao", 1, 6, "Integer"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_ConsultarAgenda_Metadata;
		}
		

		/**
		 * Writes the two dates as strings and the two ints as Int32, then casts the value at index
		 * 4 to TJSONObject; a value of another JSON type would make that cast throw
		 * ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject ConsultarAgenda(String DataIni, String DataFim, int CodProfissional, int versao) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.GET);
			cmd.setText("TServerMethods1.ConsultarAgenda");
			// Prepare comes before any getParameter call, since the indices used below refer to
			// entries of this metadata array.
			cmd.prepare(get_TServerMethods1_ConsultarAgenda_Metadata());
			cmd.getParameter(0).getValue().SetAsString(DataIni);
			cmd.getParameter(1).getValue().SetAsString(DataFim);
			cmd.getParameter(2).getValue().SetAsInt32(CodProfissional);
			cmd.getParameter(3).getValue().SetAsInt32(versao);
			// The result is read only after execute has run the call.
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
		}
		
		
		private DSRESTParameterMetaData[] TServerMethods1_IncluirAgenda_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_IncluirAgenda_Metadata() {
			if (TServerMethods1_IncluirAgenda_Metadata == null) {
				// Eight inputs followed by the result at index 8; Data and DataAgendamento are the
				// TDateTime entries, matching the SetAsDateTime calls at indices 1 and 5.
				TServerMethods1_IncluirAgenda_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("Horario", 1, 26, "string"),
					new DSRESTParameterMetaData("Data", 1, 11, "TDateTime"),
					new DSRESTParameterMetaData("CodSistemaProfissional", 1, 6, "Integer"),
					new DSRESTParameterMetaData("CodCliSistema", 1, 6, "Integer"),
					new DSRESTParameterMetaData("Convenio", 1, 26, "string"),
					new DSRESTParameterMetaData("DataAgendamento", 1, 11, "TDateTime"),
					new DSRESTParameterMetaData("Obs", 1, 26, "string"),
					new DSRESTParameterMetaData("CodSistema", 1, 6, "Integer"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_IncluirAgenda_Metadata;
		}
		

		/**
		 * Same flow as ConsultarAgenda with eight inputs: strings for Horario, Convenio and Obs,
		 * java.util.Date values for the two dates, and Int32 for the three codes; the result comes
		 * from index 8.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject IncluirAgenda(String Horario, java.util.Date Data, int CodSistemaProfissional, int CodCliSistema, String Convenio, java.util.Date DataAgendamento, String Obs, int CodSistema) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.GET);
			cmd.setText("TServerMethods1.IncluirAgenda");
			cmd.prepare(get_TServerMethods1_IncluirAgenda_Metadata());
			cmd.getParameter(0).getValue().SetAsString(Horario);
			cmd.getParameter(1).getValue().SetAsDateTime(Data);
			cmd.getParameter(2).getValue().SetAsInt32(CodSistemaProfissional);
			cmd.getParameter(3).getValue().SetAsInt32(CodCliSistema);
			cmd.getParameter(4).getValue().SetAsString(Convenio);
			cmd.getParameter(5).getValue().SetAsDateTime(DataAgendamento);
			cmd.getParameter(6).getValue().SetAsString(Obs);
			cmd.getParameter(7).getValue().SetAsInt32(CodSistema);
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(8).getValue().GetAsJSONValue();
		}
		
		
		private DSRESTParameterMetaData[] TServerMethods1_LoginClinica_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_LoginClinica_Metadata() {
			if (TServerMethods1_LoginClinica_Metadata == null) {
				// Two string inputs and the result at index 2.
				TServerMethods1_LoginClinica_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("usuario", 1, 26, "string"),
					new DSRESTParameterMetaData("senha", 1, 26, "string"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_LoginClinica_Metadata;
		}
		

		/**
		 * Sends usuario and senha as the only inputs and returns the JSON object at index 2.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject LoginClinica(String usuario, String senha) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.GET);
			cmd.setText("TServerMethods1.LoginClinica");
			cmd.prepare(get_TServerMethods1_LoginClinica_Metadata());
			cmd.getParameter(0).getValue().SetAsString(usuario);
			cmd.getParameter(1).getValue().SetAsString(senha);
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
		}
		
		
		private DSRESTParameterMetaData[] TServerMethods1_SalvaLog_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_SalvaLog_Metadata() {
			if (TServerMethods1_SalvaLog_Metadata == null) {
				// A single TStream input at index 0 and the result at index 1.
				TServerMethods1_SalvaLog_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("Log", 1, 33, "TStream"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_SalvaLog_Metadata;
		}
		

		/**
		 * The only call here sent as POST; the stream goes in through SetAsStream at index 0 and
		 * the result comes from index 1.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject SalvaLog(TStream Log) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.POST);
			cmd.setText("TServerMethods1.SalvaLog");
			cmd.prepare(get_TServerMethods1_SalvaLog_Metadata());
			cmd.getParameter(0).getValue().SetAsStream(Log);
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(1).getValue().GetAsJSONValue();
		}
		
		
		private DSRESTParameterMetaData[] TServerMethods1_IncluirProfissional_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_IncluirProfissional_Metadata() {
			if (TServerMethods1_IncluirProfissional_Metadata == null) {
				// Four strings, then CodSistema as an Integer, with the result at index 5.
				TServerMethods1_IncluirProfissional_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("Nome", 1, 26, "string"),
					new DSRESTParameterMetaData("Usuario", 1, 26, "string"),
					new DSRESTParameterMetaData("Email", 1, 26, "string"),
					new DSRESTParameterMetaData("Senha", 1, 26, "string"),
					new DSRESTParameterMetaData("CodSistema", 1, 6, "Integer"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_IncluirProfissional_Metadata;
		}
		

		/**
		 * Writes Nome, Usuario, Email and Senha as strings at indices 0 to 3 and CodSistema as
		 * Int32 at index 4, then returns the value at index 5.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject IncluirProfissional(String Nome, String Usuario, String Email, String Senha, int CodSistema) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.GET);
			cmd.setText("TServerMethods1.IncluirProfissional");
			cmd.prepare(get_TServerMethods1_IncluirProfissional_Metadata());
			cmd.getParameter(0).getValue().SetAsString(Nome);
			cmd.getParameter(1).getValue().SetAsString(Usuario);
			cmd.getParameter(2).getValue().SetAsString(Email);
			cmd.getParameter(3).getValue().SetAsString(Senha);
			cmd.getParameter(4).getValue().SetAsInt32(CodSistema);
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(5).getValue().GetAsJSONValue();
		}
		
		
		private DSRESTParameterMetaData[] TServerMethods1_Login_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_Login_Metadata() {
			if (TServerMethods1_Login_Metadata == null) {
				// Same as the LoginClinica list with versao added at index 2, which moves the
				// result to index 3.
				TServerMethods1_Login_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("usuario", 1, 26, "string"),
					new DSRESTParameterMetaData("senha", 1, 26, "string"),
					new DSRESTParameterMetaData("versao", 1, 6, "Integer"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_Login_Metadata;
		}
		

		/**
		 * Targets the remote Login method rather than LoginClinica; the extra versao int goes in
		 * at index 2 and the result is read from index 3.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject Login(String usuario, String senha, int versao) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.GET);
			cmd.setText("TServerMethods1.Login");
			cmd.prepare(get_TServerMethods1_Login_Metadata());
			cmd.getParameter(0).getValue().SetAsString(usuario);
			cmd.getParameter(1).getValue().SetAsString(senha);
			cmd.getParameter(2).getValue().SetAsInt32(versao);
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
		}
		
		
		private DSRESTParameterMetaData[] TServerMethods1_IncluirPaciente_Metadata;
		private DSRESTParameterMetaData[] get_TServerMethods1_IncluirPaciente_Metadata() {
			if (TServerMethods1_IncluirPaciente_Metadata == null) {
				// Nome and CodSistema as inputs, with the result at index 2.
				TServerMethods1_IncluirPaciente_Metadata = new DSRESTParameterMetaData[] {
					new DSRESTParameterMetaData("Nome", 1, 26, "string"),
					new DSRESTParameterMetaData("CodSistema", 1, 6, "Integer"),
					new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
				};
			}
			return TServerMethods1_IncluirPaciente_Metadata;
		}
		

		/**
		 * Sends Nome at index 0 and CodSistema as Int32 at index 1, then returns the JSON object
		 * at index 2.
		 */
		@SuppressWarnings("unchecked")
		public TJSONObject IncluirPaciente(String Nome, int CodSistema) throws DBXException {
			DSRESTCommand cmd = getConnection().CreateCommand();
			cmd.setRequestType(DSHTTPRequestType.GET);
			cmd.setText("TServerMethods1.IncluirPaciente");
			cmd.prepare(get_TServerMethods1_IncluirPaciente_Metadata());
			cmd.getParameter(0).getValue().SetAsString(Nome);
			cmd.getParameter(1).getValue().SetAsInt32(CodSistema);
			getConnection().execute(cmd);
			return (TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
		}
		
	}


}
