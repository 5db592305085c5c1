/*
 * Reads accounts from the CONTA table. Each public method passes its SQL to consultar, which opens
 * a connection, binds parameters as text, maps every row to a Conta and closes the connection and
 * statement. SQL or driver errors are shown in an error view instead of being thrown, and the
 * caller gets the rows read so far. The connection and statement live in instance fields that each
 * call overwrites.
 */
package br.com.financeiro.infra.dao;

import br.com.financeiro.infra.beans.Conta;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContaDAO {

    private Connection conexao;
    private PreparedStatement statment;

    public Conta get(String codigo) {
        List<Conta> lista = consultar("SELECT CODIGO, DESCRICAO, TIPO FROM CONTA WHERE CODIGO = ?", codigo);
        // Only the first row is used. No row gives null.
        return lista.isEmpty() ? null : lista.get(0);
    }

    public List<Conta> listar() {
        return consultar("SELECT CODIGO, DESCRICAO, TIPO FROM CONTA ORDER BY CODIGO");
    }

    /**
     * Só o código e a descrição de cada conta.
     */
    public List<Conta> listarSimple() {
        // NULL AS TIPO keeps the TIPO column that consultar reads, so the same mapping works and
        // tipo stays null.
        return consultar("SELECT CODIGO, DESCRICAO, NULL AS TIPO FROM CONTA ORDER BY CODIGO");
    }

    private List<Conta> consultar(String sql, String... parametros) {
        List<Conta> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement(sql);
            for (int i = 0; i < parametros.length; i++) {
                // JDBC parameters are 1-based, hence i + 1.
                statment.setString(i + 1, parametros[i]);
            }
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                Conta conta = new Conta();
                conta.setCodigo(rs.getInt("CODIGO"));
                conta.setDescricao(rs.getString("DESCRICAO"));
                conta.setTipo(rs.getString("TIPO"));
                lista.add(conta);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Nothing is thrown, so a failure looks to the caller like a shorter or empty list.
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                // Runs after success and failure alike. A failure while closing shows a connection
                // error view instead.
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }
}
