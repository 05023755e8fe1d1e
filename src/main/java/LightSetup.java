import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class LightSetup {
	
	// Componentes da luz
	private Light light;
	
	// Parâmetros da luz (com valores padrão)
	private int intensity = 2000;		// Intensidade da luz direcional
	private int color = 4000;			// Intensidade da luz ambiente
	
	// Direção da luz
	private Vector3D direction;
	private int directionX = 0;
	private int directionY = 0;
	private int directionZ = 0;
	
	// Tipo de sombreamento do efeito
	private int effectAttribute = 0;
	
	// Efeito 3D para aplicar a luz
	private Effect3D effect;
	
	/**
	 * Construtor padrão - cria luz com valores padrão
	 */
	public LightSetup() {
		this.createLight();
	}
	
	/**
	 * Construtor com parâmetros customizados
	 * 
	 * @param color Intensidade da luz ambiente
	 * @param intensity Intensidade da luz direcional
	 * @param x Direção X
	 * @param y Direção Y
	 * @param z Direção Z
	 * @param effectAttr Tipo de sombreamento do efeito
	 */
	public LightSetup(int color, int intensity, int x, int y, int z, int effectAttr) {
		// Define parâmetros
		this.intensity = intensity;
		this.color = color;
		this.directionX = x;
		this.directionY = y;
		this.directionZ = z;
		this.effectAttribute = effectAttr;
		
		// Cria a luz
		this.createLight();
	}
	
	/**
	 * Cria o objeto Light e o Effect3D
	 */
	private void createLight() {
		// Cria vetor de direção
		this.direction = new Vector3D(this.directionX, this.directionY, this.directionZ);
		
		// Cria o objeto Light
		this.light = new Light(this.direction, this.intensity, this.color);
		
		// Cria o efeito com a luz e atributo de efeito
		this.effect = new Effect3D(this.light, this.effectAttribute, true, null);
	}
	
	/**
	 * Retorna o efeito 3D configurado
	 */
	public Effect3D getEffect() {
		return this.effect;
	}
}
