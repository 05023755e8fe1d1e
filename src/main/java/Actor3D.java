import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class Actor3D {
    
    // Recursos do modelo
    public Figure figure = null;
    private Texture[] textures = null;
    private Effect3D effect = null;
    private FigureLayout layout = null;
    
    // Transformações de posição/rotação
    public AffineTrans modelTrans = null;
    private AffineTrans layoutTrans = null;
    private AffineTrans pitchTrans = null;
    private AffineTrans yawTrans = null;
    private AffineTrans rollTrans = null;
    private AffineTrans combinedTrans = null;
    private AffineTrans viewTrans = null;
    private AffineTrans tempTrans = null;
    
    // Vetores de câmera/posição
    private Vector3D position;
    private Vector3D target;
    private Vector3D up;
    
    // Ângulos de rotação
    private short angleX = 0;
    private short angleY = 0;
    private short angleZ = 0;
    
    // Flags de controle
    private boolean visible = true;
    private boolean fixedView = false;
    
    // Referência ao Graphics3D para renderização
    private Graphics3D graphics = null;
    
    /**
     * Construtor principal
     * 
     * @param path Caminho do modelo 3D
     * @param texture Textura do modelo
     * @param position Posição inicial
     * @param target Ponto alvo da câmera
     * @param up Vetor up
     * @param graphics Referência ao renderizador
     */
    public Actor3D(String path, Texture texture, Vector3D position, Vector3D target, Vector3D up, Graphics3D graphics) {
        // Inicializa array de texturas
        this.textures = new Texture[1];
        
        // Carrega o modelo se path fornecido
        if (path != null) {
            this.loadFigure(path);
        }
        
        // Define textura
        if (texture != null) {
            this.textures[0] = texture;
        }
        
        // The array always exists, so this test only guards figure. A null texture is still passed
        // to setTexture when no texture was given.
        if (this.figure != null && this.textures != null) {
            this.figure.setTexture(this.textures[0]);
        }
        
        // Configura posição e vetores
        this.position = position;
        this.target = target;
        this.up = up;
        
        // Inicializa transformações
        this.modelTrans = new AffineTrans();
        this.modelTrans.setIdentity();
        
        this.layoutTrans = new AffineTrans();
        
        this.pitchTrans = new AffineTrans();
        this.pitchTrans.setIdentity();
        
        this.yawTrans = new AffineTrans();
        this.yawTrans.setIdentity();
        
        this.rollTrans = new AffineTrans();
        this.rollTrans.setIdentity();
        
        this.combinedTrans = new AffineTrans();
        this.combinedTrans.setIdentity();
        
        this.viewTrans = new AffineTrans();
        this.viewTrans.setIdentity();
        // The view is built once from the initial vectors, so later changes to target or up take
        // effect only through setPosition.
        this.viewTrans.lookAt(this.position, this.target, this.up);
        
        this.tempTrans = new AffineTrans();
        
        // Configura layout (centro da tela)
        int centerX = RaceCanvas.getScreenWidth() / 2;
        int centerY = RaceCanvas.getScreenHeight() / 2;
        
        this.layout = new FigureLayout();
        this.layout.setCenter(centerX, centerY);
        this.layout.setAffineTrans(this.layoutTrans);
        
        // Configura perspectiva
        int nearPlane = 10;
        int farPlane = 8000;
        int fov = 641;
        this.layout.setPerspective(nearPlane, farPlane, fov);
        
        // Cria efeito com parâmetros padrão
        this.effect = new Effect3D(null, 0, false, null);
        
        // Guarda referência ao graphics
        this.graphics = graphics;
    }
    
    /**
     * Carrega o modelo 3D do arquivo
     */
    private void loadFigure(String path) {
        try {
            // On failure figure stays null and construction carries on, so callers must check
            // figure before use.
            this.figure = AssetCache.loadMesh(path);
        } catch (Exception e) {
            System.out.println("Error loading objFigure. File: " + path);
            e.printStackTrace();
        }
    }
    
    /**
     * Desenha o ator 3D na tela
     */
    public void render() {
        this.updateTransforms();
        // Both transforms are rebuilt on every call, so the figure is drawn with the rotations and
        // view as they stand at this moment. A figure that failed to load is not drawn.
        if (this.figure != null) {
            this.graphics.renderFigure(this.figure, 0, 0, this.layout, this.effect);
        }
    }
    
    /**
     * Atualiza todas as transformações
     */
    private void updateTransforms() {
        // Reset model transform
        this.modelTrans.setIdentity();
        this.tempTrans.setIdentity();
        
        // Compõe matriz de rotação: tempTrans = pitchTrans * yawTrans
        this.tempTrans.mul(this.pitchTrans, this.yawTrans);
        
        // combinedTrans = tempTrans * rollTrans
        this.combinedTrans.mul(this.tempTrans, this.rollTrans);
        
        // modelTrans = viewTrans * combinedTrans
        this.modelTrans.mul(this.viewTrans, this.combinedTrans);
        
        // Aplica transformação de cena se não for fixo
        if (!this.fixedView) {
            // layoutTrans is the object handed to the layout in the constructor. Writing into it
            // here changes what the layout draws without calling setAffineTrans again.
            this.layoutTrans.mul(RaceCanvas.getSceneTransform(), this.modelTrans);
        } else {
            this.layoutTrans.setIdentity();
            // With a fixed view the scene transform is left out, so the actor keeps its place in
            // front of the camera however the scene moves.
            this.layoutTrans.mul(this.modelTrans);
        }
        
        // Reset combined
        this.combinedTrans.setIdentity();
    }
    
    /**
     * Define ângulos de rotação
     */
    public void setAngles(short x, short y, short z) {
        // These angles are only stored. Rotation comes from the rotateX/Y/Z calls, not from these
        // values.
        this.angleX = x;
        this.angleY = y;
        this.angleZ = z;
    }
    
    /**
     * Define efeito/iluminação
     */
    public void setEffect(Effect3D effect) {
        this.effect = effect;
    }
    
    /**
     * Define posição e atualiza view
     */
    public void setPosition(Vector3D pos) {
        this.position = pos;
        this.viewTrans.setIdentity();
        this.viewTrans.lookAt(this.position, this.target, this.up);
    }
    
    /**
     * Define posição absoluta a partir das coordenadas
     */
    public void setPosition(int x, int y, int z) {
        this.setPosition(new Vector3D(x, y, z));
    }
    
    /**
     * Define se usa view fixa
     */
    public void setFixedView(boolean fixed) {
        this.fixedView = fixed;
    }
    
    /**
     * Move o objeto
     */
    public void translate(int x, int y, int z) {
        // This changes the view matrix directly. The next setPosition rebuilds the matrix with
        // lookAt and drops every offset added here.
        this.viewTrans.m03 += x;
        this.viewTrans.m13 += y;
        this.viewTrans.m23 += z;
    }
    
    /**
     * Define posição absoluta
     */
    public void setTranslation(int x, int y, int z) {
        this.viewTrans.m03 = x;
        this.viewTrans.m13 = y;
        this.viewTrans.m23 = z;
    }
    
    /**
     * Rotaciona em Z (roll)
     */
    public void rotateZ(int angle) {
        this.tempTrans.setIdentity();
        this.tempTrans.rotationZ(angle);
        // Rotations accumulate into rollTrans and are never reset. Two calls with 512 and 512 add
        // up to the same result as one call with 1024.
        this.rollTrans.mul(this.tempTrans);
    }
    
    /**
     * Rotaciona em X (pitch)
     */
    public void rotateX(int angle) {
        this.tempTrans.setIdentity();
        this.tempTrans.rotationX(angle);
        this.pitchTrans.mul(this.tempTrans);
    }
    
    /**
     * Rotaciona em Y (yaw)
     */
    public void rotateY(int angle) {
        this.tempTrans.setIdentity();
        this.tempTrans.rotationY(angle);
        this.yawTrans.mul(this.tempTrans);
    }
    
    // === Getters ===
    
    public int getPositionX() {
        return this.position.getX();
    }
    
    public int getPositionY() {
        return this.position.getY();
    }
    
    public int getPositionZ() {
        return this.position.getZ();
    }
    
    public int getViewZ() {
        return this.viewTrans.m23;
    }
    
    public int getViewY() {
        return this.viewTrans.m13;
    }
    
    public int getViewX() {
        return this.viewTrans.m03;
    }
    
    public Vector3D getPosition() {
        return this.position;
    }
    
    /**
     * These return the last computed layout translation, which is the view matrix combined with
     * the scene matrix. They are current only after render has run.
     */
    public int getModelX() {
        return this.layoutTrans.m03;
    }
    
    public int getModelY() {
        return this.layoutTrans.m13;
    }
    
    public int getModelZ() {
        return this.layoutTrans.m23;
    }
}
